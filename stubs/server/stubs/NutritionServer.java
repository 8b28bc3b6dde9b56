// Stand-in for the online nutrition database (www.nutrition-data.example:80, read by
// CategoryListLoader, SubCategoryLoader and FoodDetailLoader) and the log server (logs.example:80,
// written to by LogUploadTask). One small HTTP server on 127.0.0.1:80 answers both names (stubs/hosts
// maps them there), with XML computed from stubs/nutrition-data.txt.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Serves the nutrition database paths and the log path, and records every request path.
 * Robolectric loads a separate copy of this class in each sandbox, so the running server and the
 * recorded paths are kept in the JVM-wide system properties: every copy sees the same ones.
 */
public class NutritionServer implements HttpHandler {

    static final String DATA_FILE = "stubs/nutrition-data.txt";
    private static final String SERVER_KEY = "stubs.NutritionServer.server";
    private static final String REQUESTS_KEY = "stubs.NutritionServer.requests";

    /** The nutrient elements FoodDetailLoader reads, in the order of the data file's values. */
    static final String[] NUTRIENTS = {
        "energyKcal", "water", "protein", "lipidTotal", "carbohydrate", "fiber", "sugar", "calcium",
        "potassium", "iron", "sodium", "vitC", "vitB6", "vitB12", "vitAIu", "vitARae", "vitE",
        "fatSat", "fatMono", "fatPoly", "cholesterol"
    };

    /** A category (parent 0) or a subcategory. */
    static final class Group {
        final int id;
        final int parent;
        final String name;

        Group(int id, int parent, String name) {
            this.id = id;
            this.parent = parent;
            this.name = name;
        }
    }

    /** A food with its nutrient values per 100 g, as written in the data file. */
    static final class Food {
        final long id;
        final int parent;
        final String name;
        final String[] values;
        String barcode = "";

        Food(long id, int parent, String name, String[] values) {
            this.id = id;
            this.parent = parent;
            this.name = name;
            this.values = values;
        }
    }

    private final List<Group> groups = new ArrayList<Group>();
    private final List<Food> foods = new ArrayList<Food>();
    private final Map<Long, Food> foodsById = new HashMap<Long, Food>();
    private final Map<String, Food> foodsByBarcode = new HashMap<String, Food>();
    private final List<String> requests;

    private NutritionServer(List<String> requests) throws IOException {
        this.requests = requests;
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            if (f[0].equals("category")) {
                groups.add(new Group(Integer.parseInt(f[1]), 0, f[2]));
            } else if (f[0].equals("subcategory")) {
                groups.add(new Group(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
            } else if (f[0].equals("food")) {
                Food food = new Food(Long.parseLong(f[1]), Integer.parseInt(f[2]), f[3], f[4].split("\\s+"));
                foods.add(food);
                foodsById.put(food.id, food);
            } else if (f[0].equals("barcode")) {
                Food food = foodsById.get(Long.parseLong(f[2]));
                foodsByBarcode.put(f[1], food);
                if (food.barcode.isEmpty()) {
                    food.barcode = f[1];
                }
            }
        }
        Collections.sort(foods, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name));
    }

    /** Starts the server on 127.0.0.1:80 once per JVM; later calls do nothing. */
    public static void start() {
        Properties shared = System.getProperties();
        synchronized (shared) {
            if (shared.get(SERVER_KEY) != null) {
                return;
            }
            try {
                List<String> requests = Collections.synchronizedList(new ArrayList<String>());
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                server.createContext("/", new NutritionServer(requests));
                server.start();
                shared.put(REQUESTS_KEY, requests);
                shared.put(SERVER_KEY, server);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Stops the server, as when the database cannot be reached; start() runs it again. */
    public static void stop() {
        Properties shared = System.getProperties();
        synchronized (shared) {
            HttpServer server = (HttpServer) shared.remove(SERVER_KEY);
            if (server != null) {
                server.stop(0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> shared() {
        Object list = System.getProperties().get(REQUESTS_KEY);
        return list == null ? new ArrayList<String>() : (List<String>) list;
    }

    /** The raw paths of the requests seen so far, in order (a copy). */
    public static List<String> requests() {
        List<String> list = shared();
        synchronized (list) {
            return new ArrayList<String>(list);
        }
    }

    /** Forgets the requests seen so far. */
    public static void clear() {
        shared().clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        requests.add(path);
        String[] s = path.split("/");
        String xml = null;
        int status = 200;
        if (path.startsWith("/nutriplusdb/log/")) {
            xml = "";
        } else if (s.length == 4 && s[1].equals("nutriplusmlci") && s[2].equals("getCategory")) {
            xml = categories();
        } else if (s.length == 5 && s[1].equals("nutriplusmlci") && s[2].equals("getCategoryItems")) {
            try {
                xml = categoryItems(Double.parseDouble(s[4]));
            } catch (NumberFormatException e) {
                xml = null;
            }
        } else if (s.length == 7 && s[1].equals("nutriplusmlci") && s[2].equals("output")
                && s[6].equals("type.xml")) {
            if (s[3].equals("getfooddetail")) {
                Food food = null;
                try {
                    food = foodsById.get(Long.parseLong(s[5]));
                } catch (NumberFormatException e) {
                    food = null;
                }
                xml = foodDetail(food, food == null ? "" : food.barcode, false);
            } else if (s[3].equals("getfoodbybarcode")) {
                xml = foodDetail(foodsByBarcode.get(s[5]), s[5], true);
            }
        }
        if (xml == null) {
            status = 404;
            xml = "";
        }
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
    }

    /** getCategory: every top category's URL-encoded name and id. */
    private String categories() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nutriplusml_category>\n");
        for (Group g : groups) {
            if (g.parent == 0) {
                element(xml, "category", encode(g.name));
                element(xml, "categoryCatId", String.valueOf(g.id));
            }
        }
        return xml.append("</nutriplusml_category>\n").toString();
    }

    /** getCategoryItems: the (sub)category's child subcategories, then its own foods sorted by name. */
    private String categoryItems(double id) {
        List<Group> subs = new ArrayList<Group>();
        for (Group g : groups) {
            if (g.parent != 0 && g.parent == id) {
                subs.add(g);
            }
        }
        Collections.sort(subs, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name));
        List<Food> items = new ArrayList<Food>();
        for (Food f : foods) {
            if (f.parent == id) {
                items.add(f);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nutriplusml_data2>\n");
        element(xml, "numOfSubCategory", String.valueOf(subs.size()));
        element(xml, "numOfFoodItem", String.valueOf(items.size()));
        for (Group g : subs) {
            element(xml, "subCategory", encode(g.name));
            element(xml, "subCategoryCatId", String.valueOf(g.id));
        }
        for (Food f : items) {
            element(xml, "description", encode(f.name));
            element(xml, "energyKcal", f.values[0]);
            element(xml, "foodId", String.valueOf(f.id));
        }
        return xml.append("</nutriplusml_data2>\n").toString();
    }

    /**
     * getfooddetail / getfoodbybarcode: one entry, the barcode answer with the food's id; an unknown
     * food has an empty description only.
     */
    private String foodDetail(Food food, String barcode, boolean withId) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nutriplusml_data>\n");
        element(xml, "barcode", escape(barcode));
        element(xml, "description", food == null ? "" : encode(food.name));
        if (food != null) {
            for (int i = 0; i < NUTRIENTS.length; i++) {
                element(xml, NUTRIENTS[i], food.values[i]);
            }
            element(xml, "picSource", "");
            if (withId) {
                element(xml, "foodId", String.valueOf(food.id));
            }
        }
        return xml.append("</nutriplusml_data>\n").toString();
    }
}
