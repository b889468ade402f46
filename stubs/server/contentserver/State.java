// Stand-in content server (not the real backend): what clients posted, kept in memory only.
// Every access goes through "synchronized (state)".
package contentserver;

import java.util.*;

final class State {
	final Map<String, int[]> votes = new HashMap<>();          // "Edition 130/2" -> counts by vote 0..3
	final List<Map<String, Object>> answers = new ArrayList<>();
	final List<Map<String, Object>> asks = new ArrayList<>();   // questions to the newsroom
	final List<Map<String, Object>> drawings = new ArrayList<>();
	final List<String> mailsSent = new ArrayList<>();           // forgot-password mails
	final Map<String, Set<String>> subscribers = new HashMap<>(); // list -> addresses
	final Map<String, List<String[]>> chat = new HashMap<>();   // grade -> {author, text, HH:mm}
	final List<String[]> reads = new ArrayList<>();             // {edition id, device id}
	final Map<String, byte[]> uploads = new HashMap<>();        // Parse files by stored name
	final Map<String, int[]> polls = new HashMap<>();           // poll key -> counts by choice
	final List<Content.User> registered = new ArrayList<>();    // teachers registered on the web page

	List<Content.User> users() {
		List<Content.User> l = new ArrayList<>(ContentServer.content.users);
		l.addAll(registered);
		return l;
	}

	/** A user by login name or e-mail address (case-insensitive). */
	Content.User user(String name) {
		for (Content.User u : users())
			if (u.login().equalsIgnoreCase(name) || u.email().equalsIgnoreCase(name)) return u;
		return null;
	}

	Content.User byToken(String token) {
		for (Content.User u : users()) if (u.token().equals(token)) return u;
		return null;
	}

	/** The chat of a grade: the data's opening messages, then the posted ones. */
	List<String[]> chat(String grade) {
		return chat.computeIfAbsent(grade, g -> {
			List<String[]> l = new ArrayList<>();
			for (String[] m : ContentServer.content.salons.getOrDefault(g, List.of())) l.add(new String[] {m[0], m[1], ""});
			return l;
		});
	}
}
