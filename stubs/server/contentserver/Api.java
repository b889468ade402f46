// Stand-in content server (not the real backend): the /dynamicv2/content/files/*.php calls, the
// subscription calls and Parse's file upload. Each answer is built from the request and the data.
package contentserver;

import contentserver.Content.*;
import contentserver.ContentServer.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.*;

import static contentserver.Json.m;

final class Api {
	static final String READER_BASE = "http://cache.content-host.example/dynamicv2/content/";
	static final String POLL = "http://cache.content-service.example/dynamicv2/content/files/poll.php?edition=Edition+";
	private static final Pattern ARTICLE = Pattern.compile("article(\\d+)(past)?");
	private static final List<String> POST = List.of("answer", "chat_send", "edition_view", "forgot_pass"),
			BOTH = List.of("login", "user", "edition_view_count", "subscribe", "puzzle", "puzzlepast");
	private static final State S = ContentServer.state;

	static Content c() { return ContentServer.content; }

	static Resp ok(Object v) { return Resp.json(200, v); }

	static Req.Fail fail(int status, String msg) { return new Req.Fail(status, msg); }

	static Resp call(String name, Req r) {
		if (!(BOTH.contains(name) || r.method.equals(POST.contains(name) ? "POST" : "GET")))
			throw fail(405, "wrong method for " + name);
		boolean past = name.endsWith("past");
		Matcher am = ARTICLE.matcher(name);
		if (am.matches()) return values(r, am.group(1), am.group(2) != null);
		switch (name) {
			case "backhome": return ok(List.of(edition(c().current())));
			case "backpast": return ok(List.of(edition(ed(r, true))));
			case "texte": case "textepast": return text(r, past);
			case "slidetest": case "slidetestpast": return slides(r, past);
			case "mystery": case "mysterypast": {
				List<String[]> w = ed(r, past).words();
				String[] x = w.get(ThreadLocalRandom.current().nextInt(w.size()));
				return ok(List.of(m("word1", x[0], "clue", x[1])));
			}
			case "timeline": case "timelinepast": {
				String[] d = ed(r, past).day();
				return ok(List.of(m("year", d[2], "year_1", d[3], "year_2", d[4], "month", d[1], "day", d[0], "test", d[5], "image", d[6])));
			}
			case "puzzle": case "puzzlepast": {
				Edition e = ed(r, past);
				return ok(m("image1", ContentServer.MEDIA_BASE + e.cover(), "image2", ContentServer.MEDIA_BASE + e.articles[0].image()));
			}
			case "vote": return vote(r);
			case "answer": return answer(r);
			case "senddraw": return draw(r);
			case "ask": return ask(r);
			case "chat_send": return chatSend(r);
			case "edition_view": case "edition_view_count": return reads(r, name.endsWith("count"));
			case "forgot_pass": return forgot(r);
			case "login": return login(r);
			case "user": return user(r);
			case "subscribe": return subscribe(r);
			case "chat": return Pages.chat(r);
			case "poll": return Pages.poll(r);
			case "map": return Pages.map(r);
			default: throw fail(404, "unknown call " + name);
		}
	}

	/** The edition the "edition" parameter names (index, or id "Edition 130"); past calls need it. */
	static Edition ed(Req r, boolean past) {
		String v = r.opt("edition");
		if (v.isBlank() && !past) return c().current();
		Edition e = c().edition(r.need("edition"));
		if (e == null) throw fail(404, "no edition " + v);
		return e;
	}

	static Article art(Req r, Edition e) { return e.articles[r.needInt("article", 1, 5) - 1]; }

	/** The user of the "token" parameter: none is null (or 401 if required), an unknown one 401. */
	static User token(Req r, boolean required) {
		String t = r.opt("token");
		if (t.isBlank() || t.equals("null")) {
			if (required) throw fail(401, "login required");
			return null;
		}
		synchronized (S) {
			User u = S.byToken(t);
			if (u == null) throw fail(401, "invalid token");
			return u;
		}
	}

	static String grade(Req r, boolean print) {
		String g = r.opt("grade");
		if (g.isBlank()) return "34";
		if (g.matches("12|34|56") || print && g.equals("spanish")) return g;
		throw fail(400, "bad grade " + g);
	}

	static Map<String, Object> edition(Edition e) {
		List<Object> arts = new ArrayList<>(), bytes = new ArrayList<>();
		for (Article a : e.articles) arts.add(m("mainimage", a.image(), "background", a.background(), "timestamp", a.rec.get("maj", e.date)));
		for (String b : e.rec.all("breve")) bytes.add(m("byte", b));
		boolean poll = !e.rec.get("sondage").isEmpty();
		Map<String, Object> o = m("edition", e.id, "editiondate_ext", e.dateText(), "edition_info", m("timestamp", e.date, "background", e.cover()),
				"articles_info", arts, "news_byte", bytes, "presencenb", bytes.isEmpty() ? "NON" : "OUI",
				"poll_activated", String.valueOf(poll), "poll_url", poll ? POLL + e.num : "");
		synchronized (S) { // the edition's latest drawings, newest first
			int k = 1;
			for (int i = S.drawings.size() - 1; i >= 0 && k <= 10; i--) {
				Map<String, Object> d = S.drawings.get(i);
				if (!e.id.equals(d.get("edition"))) continue;
				o.put("draw" + k, d.get("prenom") + (d.get("age").equals("") ? "" : ", " + d.get("age") + " ans"));
				o.put("draw_winner" + k++, d.get("image"));
			}
		}
		return o;
	}

	/** The article text as HTML for a reading level; spanish=true gives the translation or 404. */
	static Resp text(Req r, boolean past) {
		Edition e = ed(r, past);
		Article a = art(r, e);
		token(r, false);
		String g = grade(r, false);
		boolean tr = r.opt("spanish").equals("true");
		if (tr && !a.hasTrad()) throw fail(404, "no translation of " + e.id + " article " + a.n);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>body{font-family:sans-serif;font-size:18px}</style></head><body>");
		for (String p : tr ? a.rec.all("trad") : a.paragraphs(g)) b.append("<p>").append(p).append("</p>");
		return Resp.html(200, b.append("</body></html>").toString());
	}

	/** The article values or, with media=print, the print values; an unknown token answers "invalid token". */
	static Resp values(Req r, String num, boolean past) {
		int n = Integer.parseInt(num);
		if (n < 1 || n > 5) throw fail(404, "no article " + n);
		if (r.p("article") != null && !r.p("article").equals(num)) throw fail(400, "article does not match the path");
		Article a = ed(r, past).articles[n - 1];
		User u;
		try {
			u = token(r, false);
		} catch (Req.Fail f) {
			return ok(List.of(m("error", "invalid token")));
		}
		String trad = a.hasTrad() ? "oui" : "non", media = r.opt("media");
		if (media.equals("print")) {
			String g = grade(r, true);
			boolean tr = g.equals("spanish");
			if (tr && !a.hasTrad()) throw fail(404, "no translation");
			return ok(List.of(m("body", String.join("</p><p>", tr ? a.rec.all("trad") : a.paragraphs(g)), "cover", a.image(),
					"citation", a.get("citation"), "titre1", tr ? a.rec.get("trad_titre", a.get("titre")) : a.get("titre"),
					"soustitre1", a.get("soustitre"), "caption11", a.get("legende"), "caption11_spanish", a.get("trad_legende"),
					"spanish", trad, "caption12", a.get("legende2"))));
		}
		if (!media.isEmpty()) throw fail(400, "bad media " + media);
		Rec au = a.author();
		boolean video = a.get("video").equals("oui"), poll = !a.get("sondage").isEmpty(), snd = a.sound(), snd2 = snd && a.hasTrad();
		Map<String, Object> o = m("header1", a.rubrique() + ".png", "titre1", a.get("titre"), "fond1", a.background(),
				"soustitre1", a.get("soustitre"), "soustitre2", a.get("soustitre2"), "fond11", a.image(),
				"caption11", a.get("legende"), "caption12", a.get("legende2"), "caption11_spanish", a.get("trad_legende"),
				"spanish", trad, "author1", au.get("nom"), "author_bio", au.get("bio"), "video1", video ? READER_BASE + "video.mp4" : "",
				"act", a.get("activite"), "fact", a.get("fait"), "author_image", au.get("photo"), "citation", a.get("citation"),
				"presenceimage1", a.rec.all("diapo").isEmpty() ? "NON" : "OUI", "presencevideo1", video ? "OUI" : "NON",
				"presencesound1", snd ? "OUI" : "NON", "presencesound2", snd2 ? "OUI" : "NON",
				"sound1", snd ? "lecture.mp3" : "", "sound2", snd2 ? "lecture_trad.mp3" : "",
				"poll_activated", String.valueOf(poll), "poll_url", poll ? POLL + a.ed.num + "&article=" + n : "");
		if (u != null && !a.questions.isEmpty()) { // questions are for logged-in readers
			List<Object> qs = new ArrayList<>();
			for (Question q : a.questions) {
				List<Object> opts = new ArrayList<>();
				if (q.type.equals("multi")) for (String[] x : q.options) opts.add(m("id", x[0], "text", x[1], "is_correct", x[2]));
				qs.add(m("question_id", q.id, "question", q.text, "type", q.type, "options", opts));
			}
			o.put("questions", qs);
		}
		return ok(List.of(o));
	}

	static Resp slides(Req r, boolean past) {
		Article a = art(r, ed(r, past));
		List<Object> g = new ArrayList<>();
		for (String d : a.rec.all("diapo")) {
			String[] w = d.split("\\|", 2);
			g.add(m("caption", w[1], "image", READER_BASE + w[0]));
		}
		if (g.isEmpty()) throw fail(404, "no slideshow for " + a.ed.id + " article " + a.n);
		return ok(List.of(m("gallery", g)));
	}

	/** vote.php: edition is the id string ("Edition 130"); keeps the count of each vote 1..3. */
	static Resp vote(Req r) {
		Edition e = ed(r, true);
		int art = r.needInt("article", 1, 5), v = r.needInt("vote", 1, 3);
		synchronized (S) {
			int[] n = S.votes.computeIfAbsent(e.id + "/" + art, k -> new int[4]);
			n[v]++;
			return ok(m("status", "ok", "edition", e.id, "article", art, "votes", m("3", n[3], "2", n[2], "1", n[1])));
		}
	}

	/** Checks each answer against the data (multi: option id; text: contains the keyword). */
	static Resp answer(Req r) {
		User u = token(r, true);
		Object list;
		try {
			list = ((Map<?, ?>) Json.parse(r.need("question_id"))).get("answers");
		} catch (RuntimeException x) {
			throw fail(400, "question_id is not {\"answers\": [...]}");
		}
		if (!(list instanceof List) || ((List<?>) list).isEmpty()) throw fail(400, "no answers");
		List<Object> results = new ArrayList<>();
		int right = 0;
		for (Object o : (List<?>) list) {
			Map<?, ?> ans = o instanceof Map ? (Map<?, ?>) o : Map.of();
			Question q = question(String.valueOf(ans.get("question_id")));
			if (!q.type.equals(ans.get("type"))) throw fail(400, "type does not match question " + q.id);
			String given = ans.get("option_id") == null ? "" : String.valueOf(ans.get("option_id")).trim();
			boolean multi = q.type.equals("multi"), good = false;
			if (multi && !given.isEmpty() && q.options.stream().noneMatch(x -> x[0].equals(given)))
				throw fail(400, "no option " + given + " in question " + q.id);
			for (String[] x : q.options)
				good |= x[2].equals("1") && (multi ? x[0].equals(given) : given.toLowerCase().contains(x[1].toLowerCase()));
			if (good) right++;
			results.add(m("question_id", q.id, "answered", !given.isEmpty(), "correct", good));
			synchronized (S) { S.answers.add(m("user", u.login(), "question_id", q.id, "answer", given, "correct", good)); }
		}
		return ok(m("status", "ok", "correct", right, "total", results.size(), "results", results));
	}

	static Question question(String id) {
		for (Edition e : c().editions)
			for (Article a : e.articles)
				for (Question q : a.questions) if (q.id.equals(id)) return q;
		throw fail(400, "no question " + id);
	}

	/** city arrives URL-encoded twice (the app encodes it before the form encoding). */
	static String city(Req r) {
		try {
			return URLDecoder.decode(r.opt("city"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return r.opt("city");
		}
	}

	/** Keeps the drawing; the edition's drawings come back as draw1.. in its edition JSON. */
	static Resp draw(Req r) {
		String image = r.need("image"), ed = r.opt("edition");
		if (!image.matches("https?://\\S+")) throw fail(400, "image is not a URL");
		String id = ed.isBlank() || ed.equals("null") ? "" : ed(r, true).id;
		if (r.p("article") != null) r.needInt("article", 1, 5);
		synchronized (S) {
			S.drawings.add(m("prenom", r.opt("prenom"), "age", r.opt("age"), "image", image, "edition", id,
					"article", r.opt("article"), "city", city(r)));
			return ok(m("status", "ok", "id", S.drawings.size(), "edition", id));
		}
	}

	/** Keeps a question to the newsroom; id is "<edition number>_<article>". */
	static Resp ask(Req r) {
		String q = r.need("question"), id = r.opt("id");
		if (!id.isBlank() && !(id.matches("\\d+_[1-5]") && c().byNumber(Integer.parseInt(id.split("_")[0])) != null))
			throw fail(404, "no article " + id);
		synchronized (S) {
			S.asks.add(m("name", r.opt("userId"), "age", r.opt("userAge"), "question", q, "city", city(r), "id", id));
			return ok(m("status", "ok", "id", S.asks.size()));
		}
	}

	static Resp chatSend(Req r) {
		User u = token(r, true);
		String g = r.need("grade");
		if (!g.matches("12|34|56")) throw fail(400, "bad grade " + g);
		Object msg;
		try {
			msg = ((Map<?, ?>) Json.parse(r.need("msg"))).get("msg");
		} catch (RuntimeException e) {
			throw fail(400, "msg is not {\"msg\": text}");
		}
		if (!(msg instanceof String) || ((String) msg).isBlank()) throw fail(400, "empty message");
		synchronized (S) {
			List<String[]> l = S.chat(g);
			l.add(new String[] {u.name(), ((String) msg).trim(), LocalTime.now().toString().substring(0, 5)});
			return ok(m("status", "ok", "grade", g, "messages", l.size()));
		}
	}

	/** edition_view (keeps a read of an edition by a device) and edition_view_count. */
	static Resp reads(Req r, boolean count) {
		String dev = count ? r.opt("device_id") : r.need("device_id");
		Edition e = count ? null : ed(r, true);
		synchronized (S) {
			if (!count) S.reads.add(new String[] {e.id, dev});
			Set<String> eds = new LinkedHashSet<>();
			int mine = 0, all = 0;
			for (String[] x : S.reads) {
				boolean d = dev.isBlank() || x[1].equals(dev);
				if (d) eds.add(x[0]);
				if (count ? d : x[0].equals(e.id)) all++;
				if (!count && d && x[0].equals(e.id)) mine++;
			}
			return ok(count ? m("count", eds.size(), "reads", all, "editions", new ArrayList<>(eds))
					: m("status", "ok", "edition", e.id, "device_reads", mine, "reads", all));
		}
	}

	static Resp forgot(Req r) {
		String mail = r.need("email");
		synchronized (S) {
			User u = S.user(mail);
			if (u == null || !u.email().equalsIgnoreCase(mail)) return ok(List.of(m("status", "Email not found")));
			S.mailsSent.add(u.email());
			return ok(List.of(m("status", "Email sent")));
		}
	}

	/** login.php: username is a login name or an e-mail; a wrong password still answers 200. */
	static Resp login(Req r) {
		String name = r.need("username"), pw = r.need("password");
		User u;
		synchronized (S) { u = S.user(name); }
		if (u == null || !u.password().equals(pw)) return ok(List.of(m("authenticated", "false", "token", "", "username", name)));
		return ok(List.of(m("authenticated", "true", "token", u.token(), "username", u.name(), "role", u.role())));
	}

	static Resp user(Req r) {
		User u = token(r, true);
		int n;
		synchronized (S) { n = S.chat(u.grade()).size(); }
		return ok(m("name", u.name(), "role", u.role(), "level", u.grade(), "chatroom", u.grade(),
				"message", "Bonjour " + u.name() + " ! " + n + " message" + (n > 1 ? "s" : "") + " dans ton salon."));
	}

	/** subscribe.php (parents' list) and the educators' subscribe URL: keeps the address. */
	static Resp subscribe(Req r) {
		String mail = r.opt("email").trim(), list = r.p("list") == null ? "educators" : r.p("list");
		if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Resp.json(400, m("result", "ERROR", "error", "bad email"));
		synchronized (S) {
			Set<String> s = S.subscribers.computeIfAbsent(list, k -> new LinkedHashSet<>());
			boolean added = s.add(mail.toLowerCase());
			return ok(m("result", "OK", "email", mail, "list", list, "new", added, "subscribers", s.size()));
		}
	}

	/** Parse SDK upload: POST /1/files/<name> with the raw bytes; GET there serves them back too. */
	static Resp parseUpload(Req r) {
		String name = r.path.substring("/1/files/".length());
		if (r.method.equals("GET")) return uploaded(name);
		if (!r.method.equals("POST")) throw fail(405, "POST or GET only");
		if (!name.matches("[A-Za-z0-9_.-]+")) return Resp.json(400, m("code", 122, "error", "bad file name"));
		if (r.body.length == 0) return Resp.json(400, m("code", 130, "error", "empty file"));
		String stored = "tfss-" + UUID.randomUUID() + "-" + name, url = ContentServer.MEDIA_BASE + "uploads/" + stored;
		synchronized (S) { S.uploads.put(stored, r.body); }
		return Resp.json(201, m("name", stored, "url", url));
	}

	static Resp uploaded(String name) {
		byte[] b;
		synchronized (S) { b = S.uploads.get(name); }
		if (b == null) throw fail(404, "no uploaded file " + name);
		return new Resp(200, ContentServer.mime(name), b);
	}
}
