/*
 * Part of the stand-in for the news API server (see NewsServer): loads the small JSON files of the
 * data dir and computes the answers from them. Repetitive items follow rules: material n of rubric
 * R and type T has id R*1000 + T*100 + n; a tournament's games are a round robin of its teams (per
 * group) from its start date; scores, events and cards follow from the game id and the data's
 * "now"; tables and player stats are counted from those games; player k of team T has id T*10 + k.
 * Answers are Maps/Lists for Json.write; strings may hold {api}/{self} placeholders.
 */
package newsstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
final class NewsData {
    static final List<String> TYPES = List.of("news", "video", "video_announce", "photo");
    private static final int ALL_RUBRICS = 7212;
    /**
     * Pattern letter Z writes offsets as +HHMM without a colon, for example +0300, and +0000 for
     * UTC. These strings therefore differ from what java.time's ISO_OFFSET_DATE_TIME writes, which
     * is +03:00, or Z for UTC.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final String SITE = "http://news.newsportal.example";

    final Object menu, marketing;
    private final Map<String, Object> matCfg, sportCfg;
    private final Map<Integer, Map<String, Object>> rubrics = new HashMap<>();
    private final Map<Integer, Integer> rubricParent = new HashMap<>();
    private final List<Map<String, Object>> materials = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> materialById = new HashMap<>();
    private final Map<Integer, String> materialTerm = new HashMap<>();
    private final OffsetDateTime now;
    private final Map<Integer, Team> teams = new LinkedHashMap<>();
    private final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    private final Map<Integer, Game> games = new HashMap<>();
    private final Map<Integer, Player> players = new HashMap<>();

    static final class Team {
        int id;
        Map<String, Object> src, sport;
        final List<Player> roster = new ArrayList<>();
        final List<Game> games = new ArrayList<>();
    }

    static final class Player {
        int id, index;
        Team team;
        String first, last, firstEn, lastEn;
    }

    static final class Tournament {
        int id, currentTour;
        Map<String, Object> src, sport;
        List<Object> groups;
        final List<Integer> teamIds = new ArrayList<>();
        final List<Game> games = new ArrayList<>();
    }

    static final class Event {
        int minute, side;
        boolean goal;
        Player player;
    }

    static final class Game {
        int id, tour, hs, as, elapsed;
        Tournament t;
        Map<String, Object> group;
        Team home, away;
        OffsetDateTime date;
        String state;
        boolean overtime;
        final List<Event> events = new ArrayList<>();
    }

    /** minutesLater moves the data's "now" on, so live games go on. */
    NewsData(Path dir, long minutesLater) throws IOException {
        menu = read(dir.resolve("menu.json"));
        marketing = read(dir.resolve("marketing.json"));
        matCfg = (Map<String, Object>) read(dir.resolve("materials.json"));
        sportCfg = (Map<String, Object>) read(dir.resolve("sport.json"));
        now = OffsetDateTime.parse(str(sportCfg, "now"), ISO).plusMinutes(minutesLater);
        indexRubrics((Map<String, Object>) menu, null);
        buildSport();
        buildMaterials();
    }

    private static Object read(Path p) throws IOException {
        return Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
    }

    /** A JSON object from key, value pairs (values may be null). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Map<String, Object> m, String k) {
        return m.get(k) == null ? null : String.valueOf(m.get(k));
    }

    private static int num(Map<String, Object> m, String k) {
        return ((Number) m.get(k)).intValue();
    }

    private static List<Object> list(Map<String, Object> m, String k) {
        return (List<Object>) m.get(k);
    }

    /** Deterministic pseudo-random number in [0, mod) from an id and a salt. */
    private static int rnd(int id, int salt, int mod) {
        long z = id * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return (int) Math.floorMod(z ^ (z >>> 31), (long) mod);
    }

    // ---------------------------------------------------------------- rubrics and materials

    private void indexRubrics(Map<String, Object> node, Integer parent) {
        rubrics.put(num(node, "id"), node);
        if (parent != null)
            rubricParent.put(num(node, "id"), parent);
        if (node.get("menu") != null)
            for (Object c : list(node, "menu"))
                indexRubrics((Map<String, Object>) c, num(node, "id"));
    }

    /** The top rubric (under the root) holding the given one. */
    private int rootRubric(int id) {
        while (rubricParent.containsKey(id) && rubricParent.containsKey(rubricParent.get(id)))
            id = rubricParent.get(id);
        return id;
    }

    /** The rubric and every rubric below it; null for an unknown id. */
    private Set<Integer> rubricFamily(int id) {
        if (!rubrics.containsKey(id))
            return null;
        Set<Integer> res = new LinkedHashSet<>(List.of(id));
        for (boolean grown = true; grown; ) {
            grown = false;
            for (Map.Entry<Integer, Integer> e : rubricParent.entrySet())
                grown |= res.contains(e.getValue()) && res.add(e.getKey());
        }
        return res;
    }

    private void buildMaterials() {
        OffsetDateTime latest = OffsetDateTime.parse(str(matCfg, "latest"), ISO);
        // Announces lie ahead of the real clock as well, as upcoming broadcasts do.
        OffsetDateTime ahead = latest.isAfter(OffsetDateTime.now()) ? latest
                : OffsetDateTime.now(latest.getOffset()).truncatedTo(ChronoUnit.HOURS);
        Map<String, Object> counts = (Map<String, Object>) matCfg.get("counts"), titles = (Map<String, Object>) matCfg.get("titles");
        List<Object> leaves = list(matCfg, "rubrics");
        for (int li = 0; li < leaves.size(); li++) {
            int r = ((Number) leaves.get(li)).intValue();
            List<Team> rubricTeams = new ArrayList<>();
            for (Tournament t : tournaments.values())
                for (int id : t.teamIds)
                    if (num(t.src, "rubric_id") == r && !rubricTeams.contains(teams.get(id)))
                        rubricTeams.add(teams.get(id));
            for (int ti = 0; ti < TYPES.size(); ti++) {
                String type = TYPES.get(ti);
                List<Object> tt = list(titles, type);
                for (int n = 1; n <= num(counts, type); n++) {
                    int id = r * 1000 + (ti + 1) * 100 + n;
                    Team team = rubricTeams.isEmpty() ? null : rubricTeams.get((n - 1) % rubricTeams.size());
                    OffsetDateTime date = type.equals("video_announce") ? ahead.plusDays(n).plusHours(3L * li)
                            : latest.minusMinutes((n - 1L) * num(matCfg, "step_minutes") + ti * 13L + li * 37L);
                    materials.add(material(id, r, type, n, team, date, (String) tt.get((n - 1) % tt.size())));
                    if (team != null)
                        materialTerm.put(id, str(team.src, "term"));
                }
            }
        }
        materials.sort(Comparator.comparing((Map<String, Object> m) -> OffsetDateTime.parse((String) m.get("datetime"), ISO)).reversed());
        for (Map<String, Object> m : materials)
            materialById.put(num(m, "id"), m);
    }

    private Map<String, Object> material(int id, int r, String type, int n, Team team, OffsetDateTime date, String title) {
        String rubric = str(rubrics.get(r), "name");
        title = title.replace("{rubric}", rubric).replace("{team}", team == null ? rubric : str(team.src, "name"));
        Map<String, Object> m = obj("id", id, "title", title,
                "media_type", type.equals("news") ? "text" : type.equals("photo") ? "foto" : "video",
                "media_state", type.equals("video_announce") ? "announce" : type.equals("video") ? (n == 1 ? "live" : "archive") : null,
                "text", str(matCfg, "text").replace("{title}", title).replace("{rubric}", rubric).replace("{n}", String.valueOf(n)),
                "announce", str(matCfg, "announce").replace("{title}", title),
                "datetime", ISO.format(date),
                "url", str(rubrics.get(r), "uri") + type + "/" + id,
                "comments_page_url", SITE + "/comments/" + id,
                "main_rubric_id", String.valueOf(r),
                "root_main_rubric_id", String.valueOf(rootRubric(r)),
                "importance", type.equals("news") && n == 1 ? "news_of_day" : n % 7 == 0 ? "important" : null);
        if (!(type.equals("news") && n % 5 == 0))
            m.put("node_icon", icon("?node=" + id, title));
        if (type.equals("photo")) {
            List<Object> gallery = new ArrayList<>();
            int size = num(matCfg, "gallery_size");
            for (int k = 1; k <= size; k++)
                gallery.add(icon("?node=" + id + "&k=" + k, title + " (" + k + "/" + size + ")"));
            m.put("node_gallery", gallery);
        }
        if (type.startsWith("video")) {
            List<Object> streams = new ArrayList<>(), q = list(matCfg, "qualities");
            for (int k = 0; k < q.size(); k++)
                streams.add(obj("id", "v" + id + "-" + (k + 1), "name", q.get(k), "default_flag", k == 1 ? 1 : 0));
            m.put("video", obj("streams", streams));
        }
        return m;
    }

    private Map<String, Object> icon(String query, String title) {
        return obj("foto", "{api}img/photo.png" + query, "thumbnail", "{api}img/thumb.png" + query, "title", title,
                "copyright", matCfg.get("copyright"));
    }

    /** One page (from 1) of the materials of a type in a rubric (with sub-rubrics) or with a team's term. */
    List<Object> materials(String type, Integer rubric, String term, int page, int size) {
        Set<Integer> family = rubric == null || rubric == ALL_RUBRICS ? null : rubricFamily(rubric);
        if (!TYPES.contains(type) || (rubric != null && rubric != ALL_RUBRICS && family == null))
            return null;
        List<Object> res = new ArrayList<>();
        for (Map<String, Object> m : materials) {
            int id = num(m, "id");
            if ((id % 1000) / 100 == TYPES.indexOf(type) + 1 && (family == null || family.contains(id / 1000))
                    && (term == null || term.equals(materialTerm.get(id))))
                res.add(m);
        }
        if (type.equals("video_announce"))
            Collections.reverse(res);
        int from = Math.min(Math.max(0, (page - 1) * size), res.size());
        return new ArrayList<>(res.subList(from, Math.min(from + size, res.size())));
    }

    Map<String, Object> node(int id) {
        return materialById.get(id);
    }

    /** Stream "v{material}-{quality}": its url, or a message while an announce has not begun. */
    Map<String, Object> stream(String id) {
        Map<String, Object> m = id != null && id.matches("v\\d+-\\d+")
                ? materialById.get(Integer.parseInt(id.substring(1, id.indexOf('-')))) : null;
        if (m == null || m.get("video") == null)
            return null;
        for (Object o : list((Map<String, Object>) m.get("video"), "streams"))
            if (((Map<String, Object>) o).get("id").equals(id)) {
                Map<String, Object> s = new LinkedHashMap<>((Map<String, Object>) o);
                if ("announce".equals(m.get("media_state")))
                    s.put("message", matCfg.get("announce_message"));
                else
                    s.put("url", "{api}media/video.mp4?stream=" + id);
                return obj("streams", s);
            }
        return null;
    }

    // ---------------------------------------------------------------- sport model

    private void buildSport() {
        for (Object o : list(sportCfg, "teams")) {
            Team team = new Team();
            team.src = (Map<String, Object>) o;
            team.id = num(team.src, "id");
            teams.put(team.id, team);
        }
        for (Object o : list(sportCfg, "tournaments")) {
            Tournament t = new Tournament();
            t.src = (Map<String, Object>) o;
            t.id = num(t.src, "id");
            t.sport = (Map<String, Object>) ((Map<String, Object>) sportCfg.get("sports")).get(str(t.src, "sport"));
            t.groups = list(t.src, "groups");
            tournaments.put(t.id, t);
            for (Object g : t.groups == null ? List.of(t.src) : t.groups)
                for (Object id : list((Map<String, Object>) g, "teams")) {
                    Team team = teams.get(((Number) id).intValue());
                    t.teamIds.add(team.id);
                    if (team.sport == null)
                        team.sport = t.sport;
                }
        }
        List<Object> first = list(sportCfg, "first_names"), last = list(sportCfg, "last_names");
        for (Team team : teams.values())
            for (int k = 1; k <= list(team.sport, "roles").size(); k++) {
                Player p = new Player();
                p.id = team.id * 10 + k;
                p.index = k - 1;
                p.team = team;
                int f = rnd(p.id, 1, first.size()), l = (team.id + 5 * k) % last.size();
                p.first = (String) first.get(f);
                p.firstEn = (String) list(sportCfg, "first_names_en").get(f);
                p.last = (String) last.get(l);
                p.lastEn = (String) list(sportCfg, "last_names_en").get(l);
                team.roster.add(p);
                players.put(p.id, p);
            }
        for (Tournament t : tournaments.values())
            schedule(t);
    }

    /** Round robin (circle method) per group, "rounds" times with home and away swapped. */
    private void schedule(Tournament t) {
        List<Object> groups = t.groups == null ? List.of(t.src) : t.groups, times = list(t.src, "times");
        int seq = 0, tours = (list((Map<String, Object>) groups.get(0), "teams").size() - 1) * num(t.src, "rounds");
        for (int tour = 1; tour <= tours; tour++)
            for (Object go : groups) {
                List<Object> ids = list((Map<String, Object>) go, "teams");
                int n = ids.size(), round = (tour - 1) % (n - 1);
                for (int i = 0; i < n / 2; i++) {
                    int a = i == 0 ? 0 : 1 + (i - 1 + round) % (n - 1), b = 1 + (n - 2 - i + round) % (n - 1);
                    boolean flip = ((tour - 1) / (n - 1)) % 2 == 1 ^ (i == 0 && round % 2 == 1);
                    Game g = new Game();
                    g.id = t.id * 1000 + (++seq);
                    g.t = t;
                    g.tour = tour;
                    g.group = t.groups == null ? null : (Map<String, Object>) go;
                    g.home = teams.get(((Number) ids.get(flip ? b : a)).intValue());
                    g.away = teams.get(((Number) ids.get(flip ? a : b)).intValue());
                    g.date = LocalDate.parse(str(t.src, "start")).plusDays((long) (tour - 1) * num(t.src, "step_days"))
                            .atTime(LocalTime.parse((String) times.get(i % times.size()))).atOffset(now.getOffset());
                    play(g);
                    t.games.add(g);
                    g.home.games.add(g);
                    g.away.games.add(g);
                    games.put(g.id, g);
                }
            }
        t.currentTour = tours;
        for (int k = t.games.size() - 1; k >= 0; k--)
            if (!t.games.get(k).state.equals("archive"))
                t.currentTour = t.games.get(k).tour;
    }

    /** State from the data's "now"; goals, cards and a hockey overtime from the game id. */
    private void play(Game g) {
        int length = num(g.t.sport, "length");
        long minutes = ChronoUnit.MINUTES.between(g.date, now);
        g.state = minutes < 0 ? "announce" : minutes < 120 ? "live" : "archive";
        if (g.state.equals("announce"))
            return;
        g.elapsed = (int) Math.min(minutes, length);
        int[] dist = hockey(g.t) ? new int[]{1, 2, 2, 3, 3, 4, 5} : new int[]{0, 0, 1, 1, 1, 2, 2, 3};
        for (int side = 0; side < 2; side++) {
            List<Player> roster = (side == 0 ? g.home : g.away).roster;
            int half = roster.size() / 2;
            for (int j = dist[rnd(g.id, 10 + side, dist.length)]; j > 0; j--)
                addEvent(g, true, side, 1 + rnd(g.id, 20 + 10 * side + j, length - 1),
                        roster.get(half + rnd(g.id, 40 + 10 * side + j, roster.size() - half)));
            addEvent(g, false, side, 1 + rnd(g.id, 60 + side, length - 1), roster.get(1 + rnd(g.id, 70 + side, roster.size() - 1)));
        }
        g.events.removeIf(e -> e.minute > g.elapsed);
        g.events.sort(Comparator.comparingInt((Event e) -> e.minute).thenComparingInt(e -> e.side));
        if (hockey(g.t) && g.state.equals("archive") && score(g, 0) == score(g, 1)) {
            g.overtime = true;
            List<Player> roster = (g.id % 2 == 0 ? g.home : g.away).roster;
            addEvent(g, true, g.id % 2, length + 1 + rnd(g.id, 80, 5), roster.get(roster.size() - 1));
        }
        g.hs = score(g, 0);
        g.as = score(g, 1);
    }

    private static int score(Game g, int side) {
        int n = 0;
        for (Event e : g.events)
            if (e.goal && e.side == side)
                n++;
        return n;
    }

    private static boolean hockey(Tournament t) {
        return num(t.sport, "code") == 2;
    }

    private static void addEvent(Game g, boolean goal, int side, int minute, Player p) {
        Event e = new Event();
        e.goal = goal;
        e.side = side;
        e.minute = minute;
        e.player = p;
        g.events.add(e);
    }

    // ---------------------------------------------------------------- sport JSON

    private static String fullname(Player p) {
        return p.first + " " + p.last;
    }

    private Map<String, Object> teamJson(Team team, boolean full) {
        String logo = "{api}img/logo.png?team=" + team.id;
        Map<String, Object> m = obj("id", String.valueOf(team.id), "name", team.src.get("name"),
                "city_name", team.src.get("city"), "country_name", team.src.get("country"),
                "country_flag_image", "{api}img/flag.png?team=" + team.id,
                "logo", obj("foto", logo, "thumbnail", logo, "title", team.src.get("name")),
                "coach", team.src.get("coach") == null ? null : obj("fullname", team.src.get("coach")),
                "url", "/team/" + team.id, "comments_page_url", SITE + "/comments/team/" + team.id,
                "rubric_id", team.src.get("term"), "players_stats_fields_set_code", team.sport.get("code"));
        if (full) {
            List<Object> squad = new ArrayList<>(), list = new ArrayList<>();
            for (Player p : team.roster)
                squad.add(obj("player_id", String.valueOf(p.id), "shirt_number", shirt(p), "role_name", role(p),
                        "stats", playerStats(p, team.games)));
            for (Game g : team.games)
                list.add(gameJson(g, false));
            m.put("players", squad);
            m.put("games", list);
        }
        return m;
    }

    private static String shirt(Player p) {
        return String.valueOf(p.index == 0 ? 1 : 2 + (p.id * 7) % 40);
    }

    private static String role(Player p) {
        return (String) list(p.team.sport, "roles").get(p.index);
    }

    private Map<String, Object> gameJson(Game g, boolean full) {
        boolean played = !g.state.equals("announce");
        List<Object> refs = list(sportCfg, "referees");
        Map<String, Object> m = obj("id", String.valueOf(g.id), "tournament_id", String.valueOf(g.t.id),
                "state", g.state, "date", ISO.format(g.date), "date_only", false,
                "result", played ? g.hs + ":" + g.as : "-:-", "comment", g.overtime ? "ОТ" : "",
                "url", "/game/" + g.id, "comments_page_url", SITE + "/comments/game/" + g.id,
                "game_group_title", g.group == null ? "" : g.group.get("title"), "tour_name", "Тур " + g.tour,
                "has_text_translation", hasText(g),
                "referee_names", played ? List.of(refs.get(g.id % refs.size())) : null,
                "participants", List.of(obj("team_id", String.valueOf(g.home.id), "result", played ? String.valueOf(g.hs) : ""),
                        obj("team_id", String.valueOf(g.away.id), "result", played ? String.valueOf(g.as) : "")));
        m.put("linked_materials", linked(g));
        if (full) {
            m.put("events", events(g));
            m.put("live_commentaries", hasText(g) ? commentaries(g) : List.of());
        }
        return m;
    }

    private static boolean hasText(Game g) {
        return g.state.equals("live") || (g.state.equals("archive") && g.id % 2 == 0);
    }

    private List<Object> events(Game g) {
        List<Object> list = new ArrayList<>();
        if (g.state.equals("announce"))
            return list;
        int length = num(g.t.sport, "length"), hs = 0, as = 0;
        list.add(event(1, 0, "icon_event_beginning_match", "Начало матча"));
        for (Event e : g.events) {
            if (e.minute > length)
                list.add(event(list.size() + 1, length, "icon_event_over_time", "Овертайм"));
            String who = fullname(e.player) + " (" + e.player.team.src.get("name") + ")";
            if (e.goal)
                list.add(event(list.size() + 1, e.minute, "icon_event_goal",
                        "Гол! " + (e.side == 0 ? ++hs : hs) + ":" + (e.side == 1 ? ++as : as) + ". " + who));
            else if (hockey(g.t))
                list.add(event(list.size() + 1, e.minute, "icon_event_penalty", "Удаление на 2 минуты: " + who));
            else
                list.add(event(list.size() + 1, e.minute, "icon_event_yellow_card", "Жёлтая карточка: " + who));
        }
        if (g.state.equals("archive"))
            list.add(event(list.size() + 1, g.overtime ? length + 5 : length, "icon_event_end_match", "Конец матча"));
        return list;
    }

    private static Map<String, Object> event(int order, int minute, String icon, String text) {
        return obj("order", order, "game_time", String.valueOf(minute), "icon_type", icon, "text", text);
    }

    /** The protocol told as a text translation, with a line every 15 minutes between events. */
    private List<Object> commentaries(Game g) {
        List<Object> list = new ArrayList<>();
        list.add(commentary(1, "", "", "Текстовая трансляция матча " + g.home.src.get("name") + " — " + g.away.src.get("name")));
        int next = 15;
        for (Object o : events(g)) {
            Map<String, Object> e = (Map<String, Object>) o;
            for (int minute = Integer.parseInt((String) e.get("game_time")); next < minute && next <= g.elapsed; next += 15)
                list.add(commentary(list.size() + 1, String.valueOf(next), "", "Игра идёт в середине поля."));
            list.add(commentary(list.size() + 1, (String) e.get("game_time"), (String) e.get("icon_type"), (String) e.get("text")));
        }
        for (; next <= g.elapsed && g.state.equals("live"); next += 15)
            list.add(commentary(list.size() + 1, String.valueOf(next), "", "Игра идёт в середине поля."));
        return list;
    }

    private static Map<String, Object> commentary(int order, String time, String icon, String text) {
        return obj("comment", text, "order", order, "game_time", time, "icon_type", icon, "text", text);
    }

    /** Videos of the tournament's rubric: the live video while live, a review and goal clips after. */
    private List<Object> linked(Game g) {
        List<Object> list = new ArrayList<>();
        int base = num(g.t.src, "rubric_id") * 1000 + 200, videos = num((Map<String, Object>) matCfg.get("counts"), "video");
        if (g.state.equals("live"))
            list.add(link(g, base + 1, "video_translation", "", ""));
        if (g.state.equals("archive")) {
            list.add(link(g, base + 2 + rnd(g.id, 90, videos - 1), "review_video", "", ""));
            for (Event e : g.events)
                if (e.goal && list.size() < 3)
                    list.add(link(g, base + 2 + rnd(g.id, 90 + list.size(), videos - 1), "goal_video",
                            String.valueOf(list.size()), e.minute + "'"));
        }
        return list;
    }

    private static Map<String, Object> link(Game g, int node, String role, String goalIndex, String goalTime) {
        return obj("game_id", String.valueOf(g.id), "goal_index", goalIndex, "goal_time", goalTime,
                "node_id", String.valueOf(node), "role", role, "type", "video");
    }

    /** A player's counts over those of the given games that have begun. */
    private Map<String, Object> playerStats(Player p, List<Game> list) {
        int count = 0, scored = 0, missed = 0, cards = 0, passes = 0, penaltyTime = 0;
        for (Game g : list) {
            if (g.state.equals("announce"))
                continue;
            count++;
            int side = g.home == p.team ? 0 : 1;
            for (Event e : g.events) {
                if (e.side != side) {
                    missed += e.goal && p.index == 0 ? 1 : 0;
                } else if (e.goal) {
                    scored += e.player == p ? 1 : 0;
                    passes += e.player.index - 1 == p.index ? 1 : 0;
                } else if (e.player == p) {
                    if (hockey(g.t)) penaltyTime += 2;
                    else cards++;
                }
            }
        }
        return obj("games_count", count, "goals_scored_count", scored, "goals_missed_count", missed,
                "penalty_scored_count", 0, "penalty_missed_count", 0, "yellow_card_count", cards, "red_card_count", 0,
                "own_goals_count", 0, "pass_count", passes, "penalty_time_sum", penaltyTime);
    }

    private Map<String, Object> tournamentJson(Tournament t) {
        Map<String, Object> m = obj("type", t.src.get("type"), "id", String.valueOf(t.id), "name", t.src.get("name"),
                "rubric_id", String.valueOf(t.src.get("rubric_id")), "fullname", t.src.get("fullname"),
                "url", "/tournament/" + t.id, "comments_page_url", SITE + "/comments/tournament/" + t.id);
        List<Object> parts = new ArrayList<>(), groups = new ArrayList<>();
        for (Object o : t.groups == null ? List.of(t.src) : t.groups) {
            Map<String, Object> g = (Map<String, Object>) o;
            if (t.groups != null)
                groups.add(obj("id", g.get("id"), "title", g.get("title")));
            for (Map.Entry<Integer, Map<String, Object>> e : table(t, list(g, "teams"), t.groups == null ? null : g).entrySet())
                parts.add(obj("team_id", String.valueOf(e.getKey()), "result", "", "stats", obj("total", e.getValue(),
                        "groups", t.groups == null ? null : obj((String) g.get("id"), e.getValue()))));
        }
        m.put("participants", parts);
        Map<String, Object> gm = new LinkedHashMap<>();
        for (Game g : t.games)
            if (t.groups != null || g.tour == t.currentTour)
                gm.put(String.valueOf(g.id), gameJson(g, false));
        m.put("games", gm);
        m.put("groups", t.groups == null ? null : groups);
        m.put("template_code", t.src.get("template_code"));
        m.put("tournament_table_fields_set_code", t.sport.get("code"));
        m.put("tour", obj("title", (t.groups == null ? "" : "Групповой этап, ") + "Тур " + t.currentTour));
        return m;
    }

    /** Table rows (Total) of the given teams, counted over the finished games of the group. */
    private Map<Integer, Map<String, Object>> table(Tournament t, List<Object> ids, Map<String, Object> group) {
        String[] keys = {"plays_played", "plays_won", "plays_failed", "plays_draw", "goals_scored", "goals_missed",
                "score", "plays_won_overtime", "plays_failed_overtime"};
        Map<Integer, int[][]> rows = new HashMap<>();
        List<Integer> order = new ArrayList<>();
        for (Object id : ids) {
            order.add(((Number) id).intValue());
            rows.put(((Number) id).intValue(), new int[keys.length][2]);
        }
        for (Game g : t.games) {
            if (!g.state.equals("archive") || g.group != group)
                continue;
            for (int side = 0; side < 2; side++) {
                int[][] r = rows.get((side == 0 ? g.home : g.away).id);
                int f = side == 0 ? g.hs : g.as, a = side == 0 ? g.as : g.hs;
                r[0][side]++;
                r[4][side] += f;
                r[5][side] += a;
                r[f > a ? (g.overtime ? 7 : 1) : f < a ? (g.overtime ? 8 : 2) : 3][side]++;
                r[6][side] += f > a ? num(t.sport, "win") : f == a || g.overtime ? num(t.sport, "draw") : 0;
            }
        }
        order.sort(Comparator.comparingInt((Integer id) -> -sum(rows.get(id)[6]))
                .thenComparingInt(id -> sum(rows.get(id)[5]) - sum(rows.get(id)[4]))
                .thenComparingInt(id -> -sum(rows.get(id)[4])).thenComparingInt(id -> id));
        Map<Integer, Map<String, Object>> res = new LinkedHashMap<>();
        for (int id : order) {
            Map<String, Object> total = new LinkedHashMap<>();
            for (int k = 0; k < keys.length; k++)
                total.put(keys[k], obj("total", sum(rows.get(id)[k]), "home", rows.get(id)[k][0], "away", rows.get(id)[k][1]));
            total.put("position_name_in_tournament", "");
            total.put("place_in_tournament", res.size() + 1);
            res.put(id, total);
        }
        return res;
    }

    private static int sum(int[] v) {
        return v[0] + v[1];
    }

    private void putTeams(Map<String, Object> map, Game g) {
        map.put(String.valueOf(g.home.id), teamJson(g.home, false));
        map.put(String.valueOf(g.away.id), teamJson(g.away, false));
    }

    // ---------------------------------------------------------------- sport answers

    /** Tournaments of a rubric (with sub-rubrics), or one by id among those of its top rubric. */
    Map<String, Object> tournaments(Integer rubric, Integer id) {
        Tournament current = id == null ? null : tournaments.get(id);
        if (id != null && current == null)
            return null;
        Set<Integer> family = current != null ? rubricFamily(rootRubric(num(current.src, "rubric_id")))
                : rubric == null ? null : rubricFamily(rubric);
        List<Object> selector = new ArrayList<>();
        for (Tournament t : tournaments.values())
            if (family != null && family.contains(num(t.src, "rubric_id"))) {
                selector.add(tournamentJson(t));
                current = current == null ? t : current;
            }
        if (current == null)
            return null;
        Map<String, Object> teamMap = new LinkedHashMap<>();
        for (Game g : current.games)
            putTeams(teamMap, g);
        return obj("tournament", tournamentJson(current), "teams", teamMap, "tournaments_selector", selector);
    }

    Map<String, Object> game(int id) {
        Game g = games.get(id);
        if (g == null)
            return null;
        Map<String, Object> teamMap = new LinkedHashMap<>();
        putTeams(teamMap, g);
        return obj("game", gameJson(g, true), "tournaments", obj(String.valueOf(g.t.id), tournamentJson(g.t)), "teams", teamMap);
    }

    /** Games of a team or a tournament whose day lies in [dateMin, dateMax] ("yyyy-MM-dd"). */
    Map<String, Object> games(Integer teamId, Integer tournamentId, String dateMin, String dateMax) {
        List<Game> source = teamId != null ? (teams.containsKey(teamId) ? teams.get(teamId).games : null)
                : tournamentId != null && tournaments.containsKey(tournamentId) ? tournaments.get(tournamentId).games : null;
        if (source == null)
            return null;
        List<Object> list = new ArrayList<>();
        Map<String, Object> teamMap = new LinkedHashMap<>(), tourMap = new LinkedHashMap<>();
        for (Game g : source) {
            String day = g.date.toLocalDate().toString();
            if ((dateMin != null && day.compareTo(dateMin) < 0) || (dateMax != null && day.compareTo(dateMax) > 0))
                continue;
            list.add(gameJson(g, false));
            putTeams(teamMap, g);
            tourMap.computeIfAbsent(String.valueOf(g.t.id), k -> tournamentJson(g.t));
        }
        return obj("games", list, "teams", teamMap, "tournaments", tourMap);
    }

    Map<String, Object> team(int id) {
        Team team = teams.get(id);
        if (team == null)
            return null;
        Map<String, Object> teamMap = new LinkedHashMap<>(), playerMap = new LinkedHashMap<>();
        teamMap.put(String.valueOf(id), teamJson(team, false));
        for (Game g : team.games)
            putTeams(teamMap, g);
        for (Player p : team.roster)
            playerMap.put(String.valueOf(p.id), playerJson(p, false));
        return obj("team", teamJson(team, true), "teams", teamMap, "players", playerMap);
    }

    private Map<String, Object> playerJson(Player p, boolean full) {
        String image = "{api}img/player.png?player=" + p.id;
        Map<String, Object> m = obj("name", p.first.charAt(0) + ". " + p.last, "name_en", p.firstEn + " " + p.lastEn,
                "fullname", fullname(p), "url", "/player/" + p.id, "comments_page_url", SITE + "/comments/player/" + p.id,
                "team_id", String.valueOf(p.team.id), "weight", String.valueOf(70 + p.id % 20),
                "height", String.valueOf(172 + p.id % 25),
                "birthday", LocalDate.of(1990 + p.id % 14, 1 + p.id % 12, 1 + p.id % 28).toString(),
                "country_name", p.team.src.get("country"), "country_flag_image", "{api}img/flag.png?team=" + p.team.id,
                "role_name", role(p), "shirt_number", shirt(p),
                "image", obj("foto", image, "thumbnail", image, "title", fullname(p)),
                "player_in_game_stats_fields_set_code", p.team.sport.get("code"));
        if (full) {
            List<Object> history = new ArrayList<>(), played = new ArrayList<>();
            for (Tournament t : tournaments.values()) {
                if (!t.teamIds.contains(p.team.id))
                    continue;
                List<Game> own = new ArrayList<>();
                for (Game g : t.games)
                    if ((g.home == p.team || g.away == p.team) && !g.state.equals("announce"))
                        own.add(g);
                history.add(obj("tournament_id", t.id, "team_id", p.team.id, "stats", playerStats(p, own)));
                for (Game g : own)
                    played.add(obj("game_id", String.valueOf(g.id), "team_id", String.valueOf(p.team.id),
                            "stats", playerStats(p, List.of(g))));
            }
            m.put("tournaments_history", history);
            m.put("player_games", played);
        }
        return m;
    }

    Map<String, Object> player(int id) {
        Player p = players.get(id);
        if (p == null)
            return null;
        Map<String, Object> tourMap = new LinkedHashMap<>(), teamMap = new LinkedHashMap<>(), gameMap = new LinkedHashMap<>();
        teamMap.put(String.valueOf(p.team.id), teamJson(p.team, false));
        for (Game g : p.team.games)
            if (!g.state.equals("announce")) {
                tourMap.computeIfAbsent(String.valueOf(g.t.id), k -> tournamentJson(g.t));
                putTeams(teamMap, g);
                gameMap.put(String.valueOf(g.id), gameJson(g, false));
            }
        return obj("player", playerJson(p, true), "tournaments", tourMap, "teams", teamMap, "games", gameMap);
    }
}
