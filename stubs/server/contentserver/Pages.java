// Stand-in content server (not the real backend): the HTML pages the app opens in WebViews: the
// chat room, the polls, the article maps, the teachers' page and the teacher registration form.
package contentserver;

import contentserver.Content.*;
import contentserver.ContentServer.*;
import java.util.*;

final class Pages {
	private static final State S = ContentServer.state;
	static final Map<String, String> LEVELS = Map.of("12", "6-8 ans", "34", "9-10 ans", "56", "11 ans et +");

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Resp page(int status, String title, String head, String body) {
		return Resp.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head + "<title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:16px}h1{font-size:22px;color:#2551a5}.bar{background:#ffde00;height:14px}"
				+ "a.choix{display:block;margin:8px 0;padding:10px;background:#2551a5;color:#fff;border-radius:6px}</style></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>");
	}

	/** chat.php: the messages of a grade's room; it reloads itself every 5 s (the app never reloads it). */
	static Resp chat(Req r) {
		User u;
		try {
			u = Api.token(r, true);
		} catch (Req.Fail f) {
			return page(401, "Salon de discussion", "", "<p>Connecte-toi pour entrer dans le salon.</p>");
		}
		String g = r.opt("grade").isBlank() ? u.grade() : r.opt("grade");
		if (!LEVELS.containsKey(g)) return page(400, "Salon de discussion", "", "<p>Ce salon n'existe pas.</p>");
		StringBuilder b = new StringBuilder("<p>Bonjour " + esc(u.name()) + " !</p><ul>");
		synchronized (S) {
			for (String[] m : S.chat(g)) b.append("<li><small>").append(m[2]).append("</small> <b>").append(esc(m[0])).append("</b> : ").append(esc(m[1]));
		}
		return page(200, "Salon des " + LEVELS.get(g), "<meta http-equiv=\"refresh\" content=\"5\">", b + "</ul>");
	}

	/** poll.php?edition=..[&article=..][&choix=k]: the question with one link per answer, or the results. */
	static Resp poll(Req r) {
		Edition e = Api.ed(r, true);
		String art = r.p("article"), line = (art == null ? e.rec : Api.art(r, e).rec).get("sondage");
		if (line.isEmpty()) return page(404, "Sondage", "", "<p>Pas de sondage ici.</p>");
		String[] w = line.split("\\|");
		String q = "poll.php?edition=Edition+" + e.num + (art == null ? "" : "&article=" + art);
		StringBuilder b = new StringBuilder("<p><b>" + esc(w[0]) + "</b></p>");
		if (r.p("choix") == null) {
			for (int i = 1; i < w.length; i++) b.append("<a class=\"choix\" href=\"").append(q).append("&choix=").append(i).append("\">").append(esc(w[i])).append("</a>");
			return page(200, "Sondage", "", b.toString());
		}
		int k = r.needInt("choix", 1, w.length - 1);
		int[] n;
		synchronized (S) {
			n = S.polls.computeIfAbsent(q, x -> new int[w.length]);
			n[k]++;
			n = n.clone();
		}
		b.append("<p>Merci ! Tu as choisi : ").append(esc(w[k])).append("</p>");
		for (int i = 1; i < w.length; i++) {
			int pc = 100 * n[i] / Arrays.stream(n).sum();
			b.append("<p>").append(esc(w[i])).append(" : ").append(pc).append(" % (").append(n[i]).append(")</p><div class=\"bar\" style=\"width:").append(pc).append("%\"></div>");
		}
		return page(200, "Sondage", "", b.toString());
	}

	/** map.php?edition=<index or id>&article=n: where the article happens, as a dot on a small world map. */
	static Resp map(Req r) {
		Article a = Api.art(r, Api.ed(r, false));
		String[] p = a.place();
		double lat = Double.parseDouble(p[1]), lon = Double.parseDouble(p[2]);
		return page(200, "Carte", "", "<p><b>" + esc(a.get("titre")) + "</b></p><p>Lieu : " + esc(p[0])
				+ String.format(Locale.FRANCE, " (%.2f° %s, %.2f° %s)</p>", Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lon), lon >= 0 ? "E" : "O")
				+ "<svg viewBox=\"0 0 360 180\" width=\"100%\"><rect width=\"360\" height=\"180\" fill=\"#bfe3f5\"/><path d=\"M0 90H360M180 0V180\" stroke=\"#8ab\"/>"
				+ String.format(Locale.ROOT, "<circle cx=\"%.1f\" cy=\"%.1f\" r=\"4\" fill=\"#d22\"/></svg>", lon + 180, 90 - lat));
	}

	/** The teachers' page (TEACHER_INFO_URL). */
	static Resp teachers() {
		long n;
		synchronized (S) { n = S.users().stream().filter(u -> u.role().equals("teacher")).count(); }
		return page(200, "Espace enseignants", "", "<p>Le journal des enfants en classe : un salon par niveau, des questions "
				+ "et des sondages.</p><p>Enseignants inscrits : " + n + ".</p><p><a href=\"/users/register\">Créer un compte enseignant</a></p>");
	}

	/** users/register: GET shows the form, POST creates a teacher account that login.php accepts. */
	static Resp register(Req r) {
		StringBuilder f = new StringBuilder("<form method=\"post\" action=\"/users/register\">");
		for (String x : new String[] {"nom:Nom", "email:E-mail", "identifiant:Identifiant", "motdepasse:Mot de passe (6 caractères ou plus)"})
			f.append("<p>").append(x.split(":")[1]).append(" <input name=\"").append(x.split(":")[0]).append("\"></p>");
		f.append("<p>Niveau <select name=\"niveau\">");
		for (String k : List.of("12", "34", "56")) f.append("<option value=\"").append(k).append("\">").append(LEVELS.get(k)).append("</option>");
		f.append("</select></p><p><input type=\"submit\" value=\"Créer le compte\"></p></form>");
		String t = "Inscription enseignant", nom = r.opt("nom").trim(), mail = r.opt("email").trim(), login = r.opt("identifiant").trim();
		if (r.method.equals("GET")) return page(200, t, "", f.toString());
		if (!r.method.equals("POST")) return page(405, t, "", f.toString());
		if (nom.isEmpty() || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !login.matches("[\\w.-]{3,30}")
				|| r.opt("motdepasse").length() < 6 || !LEVELS.containsKey(r.opt("niveau")))
			return page(400, t, "", "<p>Merci de remplir tous les champs.</p>" + f);
		synchronized (S) {
			if (S.user(login) != null || S.user(mail) != null) return page(409, t, "", "<p>Cet identifiant ou cet e-mail existe déjà.</p>" + f);
			S.registered.add(new User(login, r.opt("motdepasse"), nom, mail, "teacher", r.opt("niveau"), UUID.randomUUID().toString()));
		}
		return page(200, t, "", "<p>Compte créé pour " + esc(nom) + " (identifiant " + esc(login) + "). Connecte-toi dans l'application.</p>");
	}
}
