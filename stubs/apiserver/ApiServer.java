/*
 * A stand-in for the app's servers, for tests and local runs. One plain-JDK HTTP server answers every
 * endpoint the app calls, whatever host the app named: requests are told apart by path alone. Every
 * answer is worked out from the request and the small files in data/ (the search filters the location
 * list, sites and nearby beaches are found by position, forecasts and snapshots by geohash, warnings by
 * state, and an unknown one answers 404), and every date is reckoned from the moment of the request.
 *
 * Run: java -cp <compiled classes>:stubs apiserver.ApiServer [port]   (prints the port)
 */
package apiserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.time.temporal.ChronoUnit.DAYS;
import static java.time.temporal.ChronoUnit.HOURS;
import static java.time.temporal.ChronoUnit.SECONDS;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.stream.LongStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {
    private static final ZoneId ZONE = ZoneId.of("Europe/London");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    /** The site lookup finds nothing farther than this from the position asked about. */
    private static final double MAX_SITE_KM = 100;
    /** Nearby beaches are those within this distance, leaving out one closer than 0.5 km (the beach asked about). */
    private static final double NEARBY_BEACH_KM = 50;
    private static final int PRECIPITATION_THRESHOLD = 25;
    private static final String[] COMPASS =
            {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] POLLEN_LEVELS = {"Low", "Moderate", "High", "Very high"};
    private static final String[] VISIBILITIES = {"Very poor", "Poor", "Moderate", "Good", "Very good", "Excellent"};
    private static final Map<Integer, String> WEATHER_TYPES = Map.ofEntries(
            Map.entry(0, "Clear night"), Map.entry(1, "Sunny day"), Map.entry(2, "Partly cloudy"),
            Map.entry(3, "Partly cloudy"), Map.entry(7, "Cloudy"), Map.entry(8, "Overcast"),
            Map.entry(9, "Light shower"), Map.entry(10, "Light shower"), Map.entry(12, "Light rain"),
            Map.entry(15, "Heavy rain"), Map.entry(24, "Light snow"), Map.entry(27, "Heavy snow"));
    private static final List<String> SNAPSHOT_STEP = List.of("datetime_start", "datetime_end", "weather_symbol",
            "feels_like_temp_celsius", "actual_temp_celsius", "precipitation_probability_value",
            "precipitation_probability");
    private static final List<String> SNAPSHOT_DAY = List.of("date", "day_actual_temp_celsius",
            "night_actual_temp_celsius", "day_weather_symbol", "night_weather_symbol", "sun_will_set", "sunset_datetime");

    private final List<Map<String, Object>> locations = maps(load("locations.json"));
    private final List<Map<String, Object>> warnings = maps(load("warnings.json"));
    private final List<Map<String, Object>> videos = maps(load("videos.json"));
    private final Map<String, Object> texts = map(load("texts.json"));
    private final Map<String, Object> layers = map(load("layers.json"));
    private final Map<String, Object> config = map(load("config.json"));
    /** Bodies of the survey responses received, in order. */
    private final List<String> surveys = new CopyOnWriteArrayList<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "api-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port, or at a free one for 0. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to point the app at, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    /** The JSON bodies of the survey responses posted so far. */
    public List<String> surveys() {
        return List.copyOf(surveys);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
    }

    // HTTP

    private record Answer(int status, String type, byte[] body) {}

    private record Request(String method, String path, Map<String, List<String>> query, String body, String origin) {
        static Request of(HttpExchange exchange) throws IOException {
            Map<String, List<String>> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(kv[0], UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    new String(exchange.getRequestBody().readAllBytes(), UTF_8),
                    "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()));
        }

        /** The path segments matched by "*" in the pattern, or null when the request does not match. */
        String[] match(String method, String pattern) {
            String[] want = pattern.split("/");
            String[] got = path.substring(1).split("/", -1);
            if (!this.method.equals(method) || want.length != got.length) return null;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*") && !got[i].isEmpty()) found.add(got[i]);
                else if (!want[i].equals(got[i])) return null;
            }
            return found.toArray(String[]::new);
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        String required(String name) {
            String value = param(name);
            if (value == null || value.isBlank()) throw new IllegalArgumentException("missing " + name);
            return value;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = answer(Request.of(exchange));
        } catch (IllegalArgumentException e) { // a bad parameter or body
            answer = error(400, e.getMessage());
        } catch (RuntimeException e) {
            answer = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type());
        exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private Answer answer(Request r) {
        String[] m;
        // Mobile app data (locations, long-range texts, videos, survey)
        if (r.match("GET", "v1/mobile-app/locations") != null) return json(search(r));
        if (r.match("GET", "v1/mobile-app/nearby-beaches") != null) return json(nearbyBeaches(r));
        if ((m = r.match("GET", "v1/mobile-app/regional-texts/*")) != null) return json(longRange(m[0]));
        if (r.match("GET", "v1/mobile-app/videos") != null) return json(videos(r.origin()));
        if ((m = r.match("GET", "v1/mobile-app/videos/*/thumbnail.png")) != null) return thumbnail(m[0]);
        if (r.match("POST", "v1/mobile-app/survey-submit") != null) return submitSurvey(r.body());
        if (r.match("GET", "v1/mobile-app/survey-submit") != null) return json(surveys.stream().map(Json::parse).toList());
        // Sites, forecasts and snapshots (the links of a site point back here)
        if (r.match("GET", "v1/sites") != null) return json(site(r));
        if ((m = r.match("GET", "v1/mountain-regions/*")) != null) return json(mountainRegion(m[0]));
        if ((m = r.match("GET", "v1/forecasts/*")) != null) return json(forecast(m[0]));
        if ((m = r.match("GET", "v1/snapshots/hourly/*")) != null) return json(hourlySnapshot(m[0]));
        if ((m = r.match("GET", "v1/snapshots/daily/*")) != null) return json(dailySnapshot(m[0]));
        if ((m = r.match("GET", "v1/forecast/text/regional/*")) != null) return json(regionalForecast(m[0]));
        // Warnings, notification config, map layers
        if ((m = r.match("GET", "v1/warnings/*")) != null) return json(warnings(m[0]));
        if (r.match("GET", "v1/config/notifications") != null) {
            return json(map(config.get("notifications")).get(r.required("platform")));
        }
        if ((m = r.match("GET", "8bit/*/timestamps")) != null) return json(timestamps(m[0]));
        if ((m = r.match("GET", "8bit/*/*")) != null) return layerImage(m[0], m[1]);
        return json(null);
    }

    private static Answer json(Object value) {
        return value == null ? error(404, "not found") : new Answer(200, JSON, Json.write(value).getBytes(UTF_8));
    }

    private static Answer png(byte[] image) {
        return new Answer(200, "image/png", image);
    }

    private static Answer error(int status, String message) {
        return new Answer(status, JSON, Json.write(obj("error", message)).getBytes(UTF_8));
    }

    // Locations and sites

    /** Names that start with the query, or have a word that does, best first; "exclude-TYPE" filters drop types. */
    private Object search(Request r) {
        String query = r.required("search").trim().toLowerCase(Locale.ROOT);
        int limit = Math.max(1, Math.min(50, r.param("limit") == null ? 10 : Integer.parseInt(r.param("limit"))));
        List<String> excluded = r.query().getOrDefault("filter", List.of()).stream()
                .filter(f -> f.startsWith("exclude-")).map(f -> f.substring(8).toLowerCase(Locale.ROOT)).toList();
        return locations.stream()
                .filter(l -> !excluded.contains(String.valueOf(l.get("type")).toLowerCase(Locale.ROOT)))
                .filter(l -> name(l).startsWith(query) || name(l).contains(" " + query))
                .sorted(Comparator.comparing((Map<String, Object> l) -> !name(l).startsWith(query)).thenComparing(ApiServer::name))
                .limit(limit)
                .map(l -> obj("name", l.get("name"), "area", l.get("area"), "type", l.get("type"), "geohash", l.get("geohash")))
                .toList();
    }

    /** The beaches within NEARBY_BEACH_KM of the position, nearest first, as the app's NearbyLocation. */
    private Object nearbyBeaches(Request r) {
        double lat = Double.parseDouble(r.required("latitude"));
        double lon = Double.parseDouble(r.required("longitude"));
        List<Map<String, Object>> beaches = new ArrayList<>();
        for (Map<String, Object> location : locations) {
            double[] at = decode(location.get("geohash").toString());
            double km = km(lat, lon, at[0], at[1]);
            if ("Beaches".equals(location.get("type")) && km >= 0.5 && km <= NEARBY_BEACH_KM) {
                beaches.add(obj("geohash", location.get("geohash"), "nearest_geohash", location.get("geohash"),
                        "name", location.get("name"), "area", location.get("area"), "region", location.get("region_name"),
                        "distance", round1(km), "type", location.get("type"), "domestic", true, "source", "locations",
                        "olson_time_zone", ZONE.getId(), "beach_normal", location.get("beach_normal")));
            }
        }
        beaches.sort(Comparator.comparingDouble(b -> num(b, "distance")));
        return beaches;
    }

    private static String name(Map<String, Object> location) {
        return location.get("name").toString().toLowerCase(Locale.ROOT);
    }

    /** The nearest location with a forecast, within MAX_SITE_KM. */
    private Object site(Request r) {
        double lat = Double.parseDouble(r.required("latitude"));
        double lon = Double.parseDouble(r.required("longitude"));
        Map<String, Object> nearest = null;
        double nearestKm = MAX_SITE_KM;
        for (Map<String, Object> location : locations) {
            double[] at = decode(location.get("geohash").toString());
            double km = km(lat, lon, at[0], at[1]);
            if (location.containsKey("forecast") && km <= nearestKm) {
                nearest = location;
                nearestKm = km;
            }
        }
        if (nearest == null) return null;
        String geohash = nearest.get("geohash").toString();
        double[] at = decode(geohash);
        Map<String, Object> mountain = map(nearest.get("mountain"));
        String links = r.origin() + "/v1/";
        return obj("data", obj("geohash", geohash, "name", nearest.get("name"), "type", nearest.get("type"),
                        "latitude", at[0], "longitude", at[1], "timezone", ZONE.getId(),
                        "unitary_authority", nearest.get("unitary_authority"),
                        "region_id", nearest.get("region_id"), "region_name", nearest.get("region_name"),
                        "warning_tag", nearest.get("warning_tag"), "pollen_tag", nearest.get("pollen_tag"),
                        "mountain_id", mountain == null ? null : mountain.get("id"),
                        "mountain_region", mountain == null ? null : mountain.get("region"),
                        "links", obj("snapshot", links + "snapshots/hourly/" + geohash,
                                "daily_snapshot", links + "snapshots/daily/" + geohash,
                                "detailed_forecast", links + "forecasts/" + geohash,
                                "mountain_forecast_web", mountain == null ? null : mountainUrl(mountain))),
                "apiResponseTime", System.currentTimeMillis());
    }

    private Object mountainRegion(String geohash) {
        Map<String, Object> location = withGeohash(geohash, "mountain");
        if (location == null) return null;
        Map<String, Object> mountain = map(location.get("mountain"));
        return obj("id", mountain.get("id"), "region", mountain.get("region"), "url", mountainUrl(mountain));
    }

    private static String mountainUrl(Map<String, Object> mountain) {
        return "https://www.selrara.gov.uk/weather/mountain-forecasts/" + mountain.get("id");
    }

    /** The location with this geohash that has the given entry, or null. */
    private Map<String, Object> withGeohash(String geohash, String entry) {
        return locations.stream().filter(l -> l.get("geohash").equals(geohash) && l.containsKey(entry))
                .findFirst().orElse(null);
    }

    // Forecasts and snapshots

    /** The weather of a site at one instant. */
    private record Weather(double temp, double feelsLike, int precip, double cloud, double wind, double gust,
                           double direction, boolean day, int symbol, int humidity, int visibility, double pressure) {}

    /**
     * Works out the weather from the site's parameters (mean temperature, daily range, wetness, wind), the
     * season, the hour and slowly varying noise of the site, so that the same instant always gives the same
     * weather.
     */
    private Weather weather(Map<String, Object> location, Instant t) {
        Map<String, Object> f = map(location.get("forecast"));
        String geohash = location.get("geohash").toString();
        long seed = geohash.hashCode();
        ZonedDateTime local = t.atZone(ZONE);
        double season = season(local.toLocalDate());
        double hour = local.getHour() + local.getMinute() / 60.0;
        double wet = Math.min(0.95, num(f, "wet") * (0.3 + 1.4 * noise(seed, 1, t)));
        int precip = (int) Math.round(wet * 20) * 5;
        double cloud = Math.min(1, 0.6 * noise(seed, 2, t) + 0.8 * wet);
        double temp = round1(num(f, "temp") + 6 * season
                + num(f, "range") / 2 * Math.sin(2 * Math.PI * (hour - 9) / 24) * (1 - 0.5 * cloud)
                + 3 * (noise(seed, 3, t) - 0.5));
        double wind = round1(num(f, "wind") * (0.5 + noise(seed, 4, t)));
        double[] at = decode(geohash);
        Instant[] sun = sun(local.toLocalDate(), at[0], at[1]);
        boolean day = !t.isBefore(sun[0]) && t.isBefore(sun[1]);
        // Damper when wet, cloudy and in the cool of the night; rain cuts the visibility; wet weather comes with low pressure.
        int humidity = (int) Math.round(Math.min(100, 55 + 25 * wet + 15 * cloud - 10 * Math.sin(2 * Math.PI * (hour - 9) / 24) + 10 * (noise(seed, 8, t) - 0.5)));
        int visibility = (int) Math.round(45_000 * (1 - 0.9 * wet) * (0.3 + 0.7 * noise(seed, 9, t)) / 100) * 100;
        return new Weather(temp, round1(temp - 0.3 * wind), precip, cloud, wind, round1(1.5 * wind + 2 * wet),
                Math.round(225 + 140 * (noise(seed, 5, t) - 0.5)), day, symbol(precip, cloud, temp, day),
                humidity, visibility, round1(1013 + 30 * (noise(seed, 10, t) - 0.5) - 25 * (wet - 0.3)));
    }

    private static int symbol(int precip, double cloud, double temp, boolean day) {
        boolean snow = temp < 1;
        if (precip >= 75) return snow ? 27 : 15;
        if (precip >= 50) return snow ? 24 : cloud > 0.7 ? 12 : day ? 10 : 9;
        if (cloud >= 0.8) return 8;
        if (cloud >= 0.6) return 7;
        if (cloud >= 0.3) return day ? 3 : 2;
        return day ? 1 : 0;
    }

    private Map<String, Object> timeStep(Map<String, Object> location, Instant start, Duration length) {
        Weather w = weather(location, start.plus(length.dividedBy(2)));
        double season = season(start.atZone(ZONE).toLocalDate());
        return obj("datetime_start", iso(start), "datetime_end", iso(start.plus(length)),
                "weather_symbol", w.symbol(), "weather_type", WEATHER_TYPES.get(w.symbol()),
                "actual_temp_celsius", w.temp(), "feels_like_temp_celsius", w.feelsLike(),
                "precipitation_probability_value", w.precip(),
                "precipitation_probability", w.precip() < 5 ? "<5%" : w.precip() + "%",
                "wind_speed_ms", w.wind(), "wind_gust_ms", w.gust(), "wind_direction_value", w.direction(),
                "wind_direction", COMPASS[(int) Math.round(w.direction() / 22.5) % 16],
                "uv_rating", String.valueOf(w.day() ? Math.max(1, Math.round((1 - w.cloud()) * (4 + 3 * season))) : 0),
                "humidity", w.humidity(), "visibility_metre", w.visibility(),
                "visibility", VISIBILITIES[visibilityBand(w.visibility())], "pressure_hpa", w.pressure());
    }

    /** The band of a visibility in metres: very poor (under 1 km), poor, moderate, good, very good, excellent (over 40 km). */
    private static int visibilityBand(int metres) {
        int[] from = {1_000, 4_000, 10_000, 20_000, 40_000};
        int band = 0;
        while (band < from.length && metres >= from[band]) band++;
        return band;
    }

    private Map<String, Object> forecastDay(Map<String, Object> location, LocalDate date) {
        double[] at = decode(location.get("geohash").toString());
        Instant[] sun = sun(date, at[0], at[1]);
        Instant midnight = date.atStartOfDay(ZONE).toInstant();
        Weather day = weather(location, date.atTime(12, 0).atZone(ZONE).toInstant());
        Weather night = weather(location, date.plusDays(1).atStartOfDay(ZONE).toInstant());
        double dayMax = LongStream.rangeClosed(9, 18).mapToDouble(h -> weather(location, midnight.plus(h, HOURS)).temp()).max().orElseThrow();
        double nightMin = LongStream.rangeClosed(18, 30).mapToDouble(h -> weather(location, midnight.plus(h, HOURS)).temp()).min().orElseThrow();
        return obj("date", date.toString(),
                "sun_will_rise", true, "sunrise_datetime", iso(sun[0]), "sun_will_set", true, "sunset_datetime", iso(sun[1]),
                "day_actual_temp_celsius", dayMax, "day_feels_like_temp_celsius", day.feelsLike(),
                "day_weather_type", WEATHER_TYPES.get(day.symbol()), "day_weather_symbol", day.symbol(),
                "night_actual_temp_celsius", nightMin, "night_feels_like_temp_celsius", night.feelsLike(),
                "night_weather_type", WEATHER_TYPES.get(night.symbol()), "night_weather_symbol", night.symbol());
    }

    /** Seven days from today: hourly steps for two days, then three-hourly; pollen (in season) for five days; tides at beaches. */
    private Object forecast(String geohash) {
        Map<String, Object> location = withGeohash(geohash, "forecast");
        if (location == null) return null;
        Map<String, Object> f = map(location.get("forecast"));
        LocalDate today = LocalDate.now(ZONE);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i);
            Map<String, Object> day = forecastDay(location, date);
            Instant noon = date.atTime(12, 0).atZone(ZONE).toInstant();
            day.put("day_air_quality_index", (double) Math.round(1 + 5 * noise(geohash.hashCode(), 7, noon)));
            long pollen = Math.round(num(f, "pollen") + 1.5 * season(date) + noise(geohash.hashCode(), 6, noon) - 0.5);
            if (i < 5 && num(f, "pollen") > 0 && pollen >= 1) {
                String name = POLLEN_LEVELS[(int) Math.min(4, pollen) - 1];
                day.put("pollen_level", name);
                day.put("pollen_description", map(texts.get("pollen")).get(name));
            }
            if (f.containsKey("tide_station")) {
                day.put("tide_times", tides(f, date));
                day.put("tide_times_location", tideStation(location));
            }
            if ("Beaches".equals(location.get("type"))) day.put("beach_safety_advice", beachAdvice(weather(location, noon)));
            Duration length = Duration.ofHours(i < 2 ? 1 : 3);
            List<Object> steps = new ArrayList<>();
            for (Instant t = date.atStartOfDay(ZONE).toInstant(); t.isBefore(date.plusDays(1).atStartOfDay(ZONE).toInstant()); t = t.plus(length)) {
                steps.add(timeStep(location, t, length));
            }
            day.put("time_steps", steps);
            days.add(day);
        }
        return obj("data", obj("issued_date", iso(Instant.now().truncatedTo(HOURS).minus(1, HOURS)), "days", days));
    }

    /** A beach's safety advice for a day: an alert when the wind at noon is strong. */
    private static Object beachAdvice(Weather noon) {
        boolean alert = noon.wind() >= 8;
        return obj("alert", alert, "forecast_table_text", alert ? "Strong winds: rough seas and dangerous currents are likely." : "Sea conditions should be calm.",
                "forecast_table_points", alert ? List.of("Stay out of the water", "Keep away from the water's edge") : List.of());
    }

    /** High and low water on a date: semi-diurnal, with springs and neaps. */
    private static List<Object> tides(Map<String, Object> f, LocalDate date) {
        long half = 22_350; // half a tidal cycle of 12 h 25 min, in seconds
        long offset = (long) num(f, "tide_offset_min") * 60;
        long from = date.atStartOfDay(ZONE).toEpochSecond();
        long to = date.plusDays(1).atStartOfDay(ZONE).toEpochSecond();
        List<Object> tides = new ArrayList<>();
        for (long k = Math.floorDiv(from - offset, half) + 1; offset + k * half < to; k++) {
            long t = offset + k * half;
            double springs = Math.cos(2 * Math.PI * t / (14.77 * 86_400));
            boolean high = k % 2 == 0;
            tides.add(obj("dateTime", iso(Instant.ofEpochSecond(t)), "event", high ? "High" : "Low",
                    "height", round1(high ? 6.2 + 1.3 * springs : 1.1 - 0.7 * springs)));
        }
        return tides;
    }

    private static Object tideStation(Map<String, Object> location) {
        Map<String, Object> station = map(map(location.get("forecast")).get("tide_station"));
        double[] site = decode(location.get("geohash").toString());
        double[] at = decode(station.get("geohash").toString());
        return obj("name", station.get("name"), "distance", round1(km(site[0], site[1], at[0], at[1])),
                "latitude", at[0], "longitude", at[1]);
    }

    /** Hourly steps for the next 36 hours, grouped by day, with a summary of the next 12. */
    private Object hourlySnapshot(String geohash) {
        Map<String, Object> location = withGeohash(geohash, "forecast");
        if (location == null) return null;
        Instant start = Instant.now().truncatedTo(HOURS);
        Map<String, List<Object>> days = new LinkedHashMap<>();
        List<Map<String, Object>> steps = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            Map<String, Object> step = pick(timeStep(location, start.plus(i, HOURS), Duration.ofHours(1)), SNAPSHOT_STEP);
            steps.add(step);
            days.computeIfAbsent(start.plus(i, HOURS).atZone(ZONE).toLocalDate().toString(), d -> new ArrayList<>()).add(step);
        }
        int wettest = steps.stream().limit(12).mapToInt(s -> (Integer) s.get("precipitation_probability_value")).max().orElse(0);
        boolean cold = steps.stream().limit(12).anyMatch(s -> (Double) s.get("actual_temp_celsius") < 1);
        String summary = wettest >= 50 ? (cold ? "Snow at times" : "Rain at times")
                : wettest >= PRECIPITATION_THRESHOLD ? "Mostly dry, with a chance of showers" : "Dry for the next 12 hours";
        return obj("data", obj("weather_summary", summary, "precipitation_probability_threshold", PRECIPITATION_THRESHOLD,
                        "days", days.entrySet().stream().map(e -> obj("date", e.getKey(), "time_steps", e.getValue())).toList()),
                "apiResponseTime", System.currentTimeMillis());
    }

    private Object dailySnapshot(String geohash) {
        Map<String, Object> location = withGeohash(geohash, "forecast");
        if (location == null) return null;
        LocalDate today = LocalDate.now(ZONE);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) days.add(pick(forecastDay(location, today.plusDays(i)), SNAPSHOT_DAY));
        return obj("data", obj("days", days), "apiResponseTime", System.currentTimeMillis());
    }

    // Texts, warnings, videos, survey

    /** The 6-15 and 16-30 day outlooks; both periods come with either id. */
    private Object longRange(String id) {
        Map<String, Object> text = map(map(texts.get("long_range")).get(id));
        if (text == null) return null;
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        return obj("issue_date", iso(issued()), "creation_date", iso(issued()), "region_id", id,
                "region_name", text.get("region_name"),
                "periods", obj(
                        "day6to15", obj("starts_at", iso(utcDay(today, 5)), "ends_at", iso(utcDay(today, 15)),
                                "further_outlook_title", text.get("further_outlook_title"),
                                "further_outlook", text.get("further_outlook")),
                        "day16to30", obj("starts_at", iso(utcDay(today, 15)), "ends_at", iso(utcDay(today, 30)),
                                "month_outlook_title", text.get("month_outlook_title"),
                                "month_outlook", text.get("month_outlook"))));
    }

    /** The regional outlook of a site's region_id: today, tomorrow and the three days after. */
    private Object regionalForecast(String id) {
        Map<String, Object> region = map(map(texts.get("regional")).get(id.toLowerCase(Locale.ROOT)));
        if (region == null) return null;
        LocalDate today = LocalDate.now(ZONE);
        Map<String, Object> periods = new LinkedHashMap<>();
        String[] keys = {"day1", "day2", "day3to5"};
        int[] ends = {1, 2, 5};
        for (int i = 0; i < keys.length; i++) {
            List<Object> text = list(region.get(keys[i]));
            periods.put(keys[i], obj("starts_at", iso(today.plusDays(i).atStartOfDay(ZONE).toInstant()),
                    "ends_at", iso(today.plusDays(ends[i]).atStartOfDay(ZONE).toInstant()),
                    "headline_outlook", text.get(0), "day_outlook", text.get(1),
                    "night_outlook", text.size() > 2 ? text.get(2) : null));
        }
        return obj("issue_date", iso(issued()), "region_name", region.get("name"), "periods", periods);
    }

    /** Texts are issued at 04:00 UTC each day. */
    private static Instant issued() {
        Instant issued = LocalDate.now(ZoneOffset.UTC).atTime(4, 0).toInstant(ZoneOffset.UTC);
        return issued.isAfter(Instant.now()) ? issued.minus(1, DAYS) : issued;
    }

    private static Instant utcDay(LocalDate today, int days) {
        return today.plusDays(days).atStartOfDay(ZoneOffset.UTC).toInstant();
    }

    /** GeoJSON of the active warnings (not cancelled, not yet ended) or of the cancelled ones. */
    private Object warnings(String state) {
        boolean wantCancelled = state.equals("cancelled");
        if (!wantCancelled && !state.equals("active")) return null;
        Instant now = Instant.now();
        Instant base = now.truncatedTo(HOURS);
        List<Object> features = new ArrayList<>();
        for (Map<String, Object> w : warnings) {
            Map<String, Object> hours = map(w.get("hours"));
            boolean cancelled = Boolean.TRUE.equals(w.get("cancelled"));
            Instant validTo = base.plus((long) num(hours, "to"), HOURS);
            if (wantCancelled ? !cancelled : cancelled || !validTo.isAfter(now)) continue;
            List<Object> ring = new ArrayList<>(list(w.get("polygon")));
            ring.add(ring.get(0));
            features.add(obj("type", "Feature",
                    "geometry", obj("type", "Polygon", "coordinates", List.of(ring)),
                    "properties", obj("warningId", w.get("warningId"), "warningLevel", w.get("warningLevel"),
                            "warningStatus", cancelled ? "CANCELLED" : "ISSUED",
                            "issuedDate", iso(base.plus((long) num(hours, "issued"), HOURS)),
                            "modifiedDate", iso(base.plus((long) num(hours, "modified"), HOURS)),
                            "validFromDate", iso(base.plus((long) num(hours, "from"), HOURS)),
                            "validToDate", iso(validTo),
                            "weatherType", w.get("weatherType"), "warningHeadline", w.get("warningHeadline"),
                            "whatToExpect", w.get("whatToExpect"), "warningFurtherDetails", w.get("warningFurtherDetails"),
                            "warningUpdateDescription", w.get("warningUpdateDescription"),
                            "affectedAreas", w.get("affectedAreas"))));
        }
        return obj("type", "FeatureCollection", "features", features, "apiResponseTime", now.toEpochMilli());
    }

    /** Newest first; thumbnails are served here too. */
    private Object videos(String origin) {
        Instant now = Instant.now();
        return videos.stream().sorted(Comparator.comparingDouble(v -> num(v, "age_hours")))
                .map(v -> obj("videoId", v.get("videoId"), "playlistId", v.get("playlistId"), "title", v.get("title"),
                        "description", v.get("description"),
                        "publishedDate", iso(now.minus((long) num(v, "age_hours"), HOURS)),
                        "thumbnailUrl", origin + "/v1/mobile-app/videos/" + v.get("videoId") + "/thumbnail.png"))
                .toList();
    }

    /** The video's colour with a white play mark. */
    private Answer thumbnail(String videoId) {
        Map<String, Object> video = videos.stream().filter(v -> v.get("videoId").equals(videoId)).findFirst().orElse(null);
        if (video == null) return json(null);
        int colour = 0xff000000 | Integer.parseInt(video.get("colour").toString().substring(1), 16);
        return png(image(160, 90, false, (x, y) -> x >= 68 && x < 96 && Math.abs(y - 45) < (96 - x) * 0.6 ? 0xffffffff : colour));
    }

    private Answer submitSurvey(String body) {
        if (!(Json.parse(body) instanceof Map<?, ?> survey)
                || !(survey.get("rating") instanceof Double rating) || rating < 1 || rating > 5 || rating % 1 != 0
                || !(survey.get("location") instanceof String) || !(survey.get("geohash") instanceof String)) {
            throw new IllegalArgumentException("not a survey response");
        }
        surveys.add(body);
        return new Answer(200, JSON, new byte[0]);
    }

    // Map layers

    /** The layer's frames: the latest ones for observations, the coming ones for forecasts. */
    private static List<Instant> frames(Map<String, Object> layer) {
        long step = (long) num(layer, "step_minutes") * 60;
        long count = (long) num(layer, "frames");
        long now = Instant.now().getEpochSecond();
        long first = Boolean.TRUE.equals(layer.get("past")) ? Math.floorDiv(now, step) - count + 1 : Math.floorDiv(now + step - 1, step);
        return LongStream.range(first, first + count).mapToObj(k -> Instant.ofEpochSecond(k * step)).toList();
    }

    /** The frames in groups of four, as timestamp1..timestamp4. */
    private Object timestamps(String layerName) {
        Map<String, Object> layer = map(layers.get(layerName));
        if (layer == null) return null;
        List<Instant> frames = frames(layer);
        List<Object> metadata = new ArrayList<>();
        for (int i = 0; i < frames.size(); i += 4) {
            Map<String, Object> group = new LinkedHashMap<>();
            for (int j = i; j < Math.min(i + 4, frames.size()); j++) group.put("timestamp" + (j - i + 1), iso(frames.get(j)));
            metadata.add(group);
        }
        return obj("metadata", metadata);
    }

    /** An 8-bit grey image of a band that crosses the map once a day, for any time on the layer's steps. */
    private Answer layerImage(String layerName, String file) {
        Map<String, Object> layer = map(layers.get(layerName));
        if (layer == null || !file.endsWith(".png")) return json(null);
        Instant t;
        try {
            t = Instant.parse(file.substring(0, file.length() - 4));
        } catch (DateTimeParseException e) {
            return json(null);
        }
        if (t.getEpochSecond() % ((long) num(layer, "step_minutes") * 60) != 0) return json(null);
        double x0 = (t.getEpochSecond() % 86_400) / 86_400.0 * 96 - 16;
        int y0 = 16 + Math.floorMod(layerName.hashCode(), 32);
        return png(image(64, 64, true, (x, y) -> (int) Math.max(0, 255 - 10 * Math.hypot(x - x0, 1.5 * (y - y0)))));
    }

    /** A PNG: 8-bit grey when the pixel function gives 0-255, else RGBA from 0xAARRGGBB. */
    private static byte[] image(int width, int height, boolean grey, IntBinaryOperator pixel) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < width; x++) {
                int p = pixel.applyAsInt(x, y);
                if (grey) {
                    raw.write(p);
                } else {
                    raw.write(p >> 16);
                    raw.write(p >> 8);
                    raw.write(p);
                    raw.write(p >>> 24);
                }
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            raw.writeTo(deflater);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) (grey ? 0 : 6)).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(UTF_8)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typed);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // Helpers

    private static Object load(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IllegalStateException("apiserver/data/" + name + " is not on the class path");
            return Json.parse(new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A JSON object of the given keys and values, in order, leaving out null values. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> pick(Map<String, Object> from, List<String> keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) map.put(key, from.get(key));
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    private static List<Map<String, Object>> maps(Object value) {
        return list(value).stream().map(ApiServer::map).toList();
    }

    private static double num(Map<String, Object> map, String key) {
        return map.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static String iso(Instant t) {
        return t.truncatedTo(SECONDS).toString();
    }

    /** Smooth noise in [0, 1) for one site and one quantity, drifting over some hours. */
    private static double noise(long seed, int quantity, Instant t) {
        double knots = t.getEpochSecond() / 21_600.0;
        long k = (long) Math.floor(knots);
        double f = knots - k;
        double a = new SplittableRandom(seed * 1_000_003L + quantity * 7_919L + k).nextDouble();
        double b = new SplittableRandom(seed * 1_000_003L + quantity * 7_919L + k + 1).nextDouble();
        return a + (b - a) * f * f * (3 - 2 * f);
    }

    /** -1 in late January, 1 in late July. */
    private static double season(LocalDate date) {
        return -Math.cos(2 * Math.PI * (date.getDayOfYear() - 20) / 365.25);
    }

    /** Sunrise and sunset on a date (UTC instants), from the solar declination and the hour angle. */
    private static Instant[] sun(LocalDate date, double lat, double lon) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15 + 0.07; // hours, plus refraction
        Instant noon = date.atStartOfDay(ZoneOffset.UTC).toInstant().plusSeconds(Math.round((12 - lon / 15) * 3600));
        long half = Math.round(halfDay * 3600);
        return new Instant[] {noon.minusSeconds(half), noon.plusSeconds(half)};
    }

    /** The centre of a geohash cell, to four decimals. */
    private static double[] decode(String geohash) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        boolean even = true;
        for (char c : geohash.toCharArray()) {
            int bits = BASE32.indexOf(c);
            if (bits < 0) throw new IllegalArgumentException("bad geohash " + geohash);
            for (int bit = 4; bit >= 0; bit--, even = !even) {
                double[] range = even ? lon : lat;
                range[(bits >> bit & 1) == 1 ? 0 : 1] = (range[0] + range[1]) / 2;
            }
        }
        return new double[] {Math.round((lat[0] + lat[1]) / 2 * 1e4) / 1e4, Math.round((lon[0] + lon[1]) / 2 * 1e4) / 1e4};
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

}
