// Stand-in content server (not the real backend): reads the data files of stubs/data (editions,
// articles, authors, users, games) written in a small record format, and checks them on load.
package contentserver;

import java.io.IOException;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Content {
	/** A record: a line "= type id", then "key: value" lines (a key may repeat); # starts a comment. */
	static final class Rec {
		final String type, id;
		final Map<String, List<String>> f = new HashMap<>();

		Rec(String type, String id) { this.type = type; this.id = id; }

		String get(String k, String def) { return f.containsKey(k) ? f.get(k).get(0) : def; }
		String get(String k) { return get(k, ""); }
		List<String> all(String k) { return f.getOrDefault(k, List.of()); }
	}

	static List<Rec> read(Path file) throws IOException {
		List<Rec> out = new ArrayList<>();
		int n = 0;
		for (String line : Files.readAllLines(file)) {
			n++;
			line = line.strip();
			int i = line.indexOf(": ");
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("= ")) out.add(new Rec(line.substring(2).split(" ")[0], line.substring(2).replaceFirst("^\\S+\\s*", "")));
			else if (out.isEmpty() || i < 1) throw new IllegalStateException(file + ":" + n + ": not a record line");
			else out.get(out.size() - 1).f.computeIfAbsent(line.substring(0, i), k -> new ArrayList<>()).add(line.substring(i + 2).trim());
		}
		return out;
	}

	record User(String login, String password, String name, String email, String role, String grade, String token) { }

	/**
	 * "multi|question|*right|wrong..." or "text|question|*keyword"; options are {id, text, "1"/"0"},
	 * the id unique in the article (the app keeps an article's options by their id).
	 */
	static final class Question {
		final String id, type, text;
		final List<String[]> options = new ArrayList<>();

		Question(String id, String line) {
			String[] w = line.split("\\|");
			this.id = id; type = w[0]; text = w[1];
			for (int i = 2; i < w.length; i++) {
				boolean ok = w[i].startsWith("*");
				options.add(new String[] {id + "-" + (i - 1), ok ? w[i].substring(1) : w[i], ok ? "1" : "0"});
			}
		}
	}

	final class Edition {
		final int num;
		final String id, date;
		final Rec rec;
		final Article[] articles = new Article[5];

		Edition(Rec rec) {
			this.rec = rec;
			num = Integer.parseInt(rec.id);
			id = "Edition " + num;
			date = rec.get("date");
			time();
		}

		LocalDateTime time() { return LocalDateTime.parse(date, STAMP); }

		String cover() { return rec.get("une", "une" + (num % 3 + 1) + ".png"); }

		/** e.g. "Lundi 17 mars 2025". */
		String dateText() {
			String s = time().format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRENCH));
			return Character.toUpperCase(s.charAt(0)) + s.substring(1);
		}

		/** Five mystery words: a run of the word pool chosen by the edition number. */
		List<String[]> words() {
			List<String[]> l = new ArrayList<>();
			for (int i = 0; i < 5; i++) l.add(words.get((num * 5 + i) % words.size()));
			return l;
		}

		/** The "on this date" event nearest to the edition's day of the year. */
		String[] day() {
			int doy = time().withYear(2025).getDayOfYear(), best = 999;
			String[] out = null;
			for (String[] d : days) {
				int diff = Math.abs(doy - LocalDate.of(2025, MONTHS.indexOf(d[1]) + 1, Integer.parseInt(d[0])).getDayOfYear());
				if (Math.min(diff, 365 - diff) < best) { best = Math.min(diff, 365 - diff); out = d; }
			}
			return out;
		}
	}

	final class Article {
		final Edition ed;
		final int n;
		final Rec rec;
		final List<Question> questions = new ArrayList<>();

		Article(Edition ed, int n, Rec rec) {
			this.ed = ed; this.n = n; this.rec = rec;
			for (String q : rec.all("question")) questions.add(new Question(ed.num + "-" + n + "-" + (questions.size() + 1), q));
		}

		String get(String k) { return rec.get(k); }
		String rubrique() { return rec.get("rubrique", "kids"); }
		String image() { return rec.get("image", "photo_" + rubrique() + ".png"); }
		String background() { return rec.get("fond", "fond" + (n % 2 + 1) + ".png"); }
		boolean hasTrad() { return !rec.all("trad").isEmpty(); }
		boolean sound() { return get("son").equals("oui"); }

		/** The named author, or one in turn. */
		Rec author() {
			String a = rec.get("auteur", null);
			return a == null ? authors.get((ed.num + n) % authors.size())
					: authors.stream().filter(x -> x.id.equals(a)).findFirst().orElseThrow(() -> new IllegalStateException("no author " + a));
		}

		/** Paragraphs for a reading level: "texte12" replaces the text for 12, "plus" is added for 56. */
		List<String> paragraphs(String grade) {
			List<String> p = new ArrayList<>(grade.equals("12") && !rec.all("texte12").isEmpty() ? rec.all("texte12") : rec.all("texte"));
			if (grade.equals("56")) p.addAll(rec.all("plus"));
			return p;
		}

		/** {name, latitude, longitude} for the map page. */
		String[] place() { return rec.get("lieu", "France|46.6|2.4").split("\\|"); }
	}

	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final List<String> MONTHS = List.of("Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet",
			"Août", "Septembre", "Octobre", "Novembre", "Décembre");

	final Path dir;
	final List<Edition> editions = new ArrayList<>(); // [0] current (index -1), then past index 0, 1, ...
	final List<Rec> authors = new ArrayList<>();
	final List<User> users = new ArrayList<>();
	final List<String[]> words = new ArrayList<>(); // {WORD, clue}
	final List<String[]> days = new ArrayList<>();  // {day, month, year, decoy, decoy, question, image}
	final Map<String, List<String[]>> salons = new HashMap<>(); // grade -> {author, text}

	private Content(Path dir) { this.dir = dir; }

	static Content load(Path dir) throws IOException {
		Content c = new Content(dir);
		List<Rec> journal = read(dir.resolve("journal.txt"));
		for (Rec r : journal) {
			if (r.type.equals("auteur")) c.authors.add(r);
			if (r.type.equals("edition")) c.editions.add(c.new Edition(r));
		}
		c.editions.sort(Comparator.comparingInt(e -> -e.num));
		for (Rec r : journal) {
			if (!r.type.equals("article")) continue;
			String[] w = r.id.split("\\s+");
			Edition e = c.byNumber(Integer.parseInt(w[0]));
			int n = Integer.parseInt(w[1]);
			if (e == null || n < 1 || n > 5) throw new IllegalStateException("article " + r.id + ": no such edition or number");
			e.articles[n - 1] = c.new Article(e, n, r);
		}
		for (Rec r : read(dir.resolve("jeux.txt"))) {
			for (String s : r.all("mot")) c.words.add(s.split("\\|"));
			for (String s : r.all("jour")) c.days.add(s.split("\\|"));
			for (String s : r.all("message")) c.salons.computeIfAbsent(r.id, k -> new ArrayList<>()).add(s.split("\\|", 2));
		}
		for (Rec r : read(dir.resolve("utilisateurs.txt")))
			c.users.add(new User(r.id, r.get("motdepasse"), r.get("nom"), r.get("email"), r.get("role"), r.get("niveau"), r.get("jeton")));
		String bad = c.editions.size() < 11 || c.authors.isEmpty() || c.words.size() < 5 || c.days.isEmpty() ? "need 11 editions, an author, 5 words, a day" : null;
		for (Edition e : c.editions) if (Arrays.asList(e.articles).contains(null)) bad = e.id + " lacks an article";
		for (String[] w : c.words) if (w.length != 2 || !w[0].matches("[A-Z]{1,10}")) bad = "bad word " + w[0];
		for (String[] d : c.days) if (d.length != 7 || !MONTHS.contains(d[1])) bad = "bad day " + d[0];
		if (bad != null) throw new IllegalStateException(dir + ": " + bad);
		return c;
	}

	Edition current() { return editions.get(0); }

	Edition byNumber(int num) {
		return editions.stream().filter(e -> e.num == num).findFirst().orElse(null);
	}

	/** An edition named by an index (-1 current, 0.. past) or an id "Edition 130"; null if none. */
	Edition edition(String v) {
		v = v.trim();
		if (v.matches("(?i)edition\\s*\\d{1,9}")) return byNumber(Integer.parseInt(v.replaceAll("\\D", "")));
		if (!v.matches("-?\\d{1,9}")) return null;
		int k = Integer.parseInt(v);
		return k >= -1 && k + 1 < editions.size() ? editions.get(k + 1) : null;
	}
}
