// Stand-in for the app's remote store server (the "resource", "category" and "subcategory" API and
// the category/sub-category image and zip files), built from a content folder on this machine.
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small HTTPS store server. The content folder holds one folder per resource, named
 * "&lt;id&gt;-&lt;Name&gt;" (1-Pattern, 2-Sticker, ...), holding one folder per category:
 * <ul>
 * <li>a category holding only files (and thumb/thumb.png, thumb/banner.png) is one pack
 * (hassubcategory "No"), downloaded as a zip of its files;</li>
 * <li>a category holding folders has sub-categories. A sub-category with a banner/ folder
 * (thumb.png, banner.png) is a zip pack; one without is an "Images" item: X.png is its thumb and
 * the X_*.png files are the list sent as "stickers".</li>
 * </ul>
 * Ids: resource id from the folder name, category id = resource id * 100 + position (from 1),
 * sub-category id = category id * 100 + position. Zips hold one folder entry and then its files, as the app's
 * unzip code expects. Any path ending in api/resource, api/category, api/subcategory,
 * images/category/&lt;folder&gt;/... or images/subcategory/&lt;folder&gt;/... is served.
 * <p>
 * Settings (system properties): store.url (the port is taken from it), store.content (content
 * folder, default stubs/storeserver/content), store.keystore and store.keystore.password (default
 * target/store-server.p12, made by keytool at build time, password "changeit").
 */
public class StoreServer {
    private final File content;
    private final Map<String, File> categoryFolders = new LinkedHashMap<>();
    private final Map<String, File> subCategoryFolders = new LinkedHashMap<>();
    private final Map<Integer, File> resourcesById = new LinkedHashMap<>();
    private final Map<Integer, File> categoriesById = new LinkedHashMap<>();

    StoreServer(File content) {
        this.content = content;
    }

    public static HttpsServer start() throws Exception {
        int port = URI.create(System.getProperty("store.url", "https://localhost:8843/admin/public/")).getPort();
        File content = new File(System.getProperty("store.content", "stubs/storeserver/content"));
        File keyStoreFile = new File(System.getProperty("store.keystore", "target/store-server.p12"));
        char[] password = System.getProperty("store.keystore.password", "changeit").toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        StoreServer store = new StoreServer(content);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", store::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Store server on " + System.getProperty("store.url", "https://localhost:8843/admin/public/"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            byte[] body = null;
            String type = "application/json";
            synchronized (this) {
                scan();
                if (path.endsWith("/api/resource")) {
                    body = json(resources());
                } else if (path.endsWith("/api/category")) {
                    body = json(categories(parameter(query)));
                } else if (path.endsWith("/api/subcategory")) {
                    body = json(subCategories(parameter(query)));
                } else if (path.contains("/images/category/")) {
                    body = file(categoryFolders, path.substring(path.indexOf("/images/category/") + 17));
                    type = "application/octet-stream";
                } else if (path.contains("/images/subcategory/")) {
                    body = file(subCategoryFolders, path.substring(path.indexOf("/images/subcategory/") + 20));
                    type = "application/octet-stream";
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static int parameter(String query) {
        if (query == null || !query.contains("=")) {
            return -1;
        }
        try {
            return Integer.parseInt(query.substring(query.indexOf('=') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static File[] sorted(File dir, boolean folders) {
        File[] files = dir.listFiles(f -> f.isDirectory() == folders && !f.getName().startsWith("."));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Folders other than thumb/ and banner/. */
    private static List<File> children(File dir) {
        List<File> list = new ArrayList<>();
        for (File f : sorted(dir, true)) {
            if (!f.getName().equals("thumb") && !f.getName().equals("banner")) {
                list.add(f);
            }
        }
        return list;
    }

    private static int resourceId(File resource) {
        return Integer.parseInt(resource.getName().substring(0, resource.getName().indexOf('-')));
    }

    private static String resourceName(File resource) {
        return resource.getName().substring(resource.getName().indexOf('-') + 1);
    }

    /** Rebuilds the ids and the server folder names from the content folder. */
    private void scan() {
        categoryFolders.clear();
        subCategoryFolders.clear();
        resourcesById.clear();
        categoriesById.clear();
        for (File resource : sorted(content, true)) {
            int resId = resourceId(resource);
            resourcesById.put(resId, resource);
            List<File> cats = children(resource);
            for (int i = 0; i < cats.size(); i++) {
                File cat = cats.get(i);
                int catId = resId * 100 + i + 1;
                categoriesById.put(catId, cat);
                categoryFolders.put(resourceName(resource) + "_" + cat.getName(), cat);
                List<File> subs = children(cat);
                for (int j = 0; j < subs.size(); j++) {
                    File sub = subs.get(j);
                    subCategoryFolders.put(resourceName(resource) + "_" + cat.getName() + "_" + sub.getName(), sub);
                }
            }
        }
    }

    private List<Map<String, Object>> resources() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File resource : sorted(content, true)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", resourceId(resource));
            item.put("name", resourceName(resource));
            list.add(item);
        }
        return list;
    }

    private List<Map<String, Object>> categories(int resourceId) {
        List<Map<String, Object>> list = new ArrayList<>();
        File resource = resourcesById.get(resourceId);
        if (resource == null) {
            return list;
        }
        List<File> cats = children(resource);
        for (int i = 0; i < cats.size(); i++) {
            File cat = cats.get(i);
            String folderName = resourceName(resource) + "_" + cat.getName();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", resourceId * 100 + i + 1);
            item.put("name", cat.getName());
            item.put("folderName", folderName);
            item.put("image", folderName + ".zip");
            item.put("primaryImage", "thumb.png");
            item.put("seconryImage", "banner.png");
            item.put("hassubcategory", children(cat).isEmpty() ? "No" : "Yes");
            list.add(item);
        }
        return list;
    }

    private List<Map<String, Object>> subCategories(int categoryId) {
        List<Map<String, Object>> list = new ArrayList<>();
        File cat = categoriesById.get(categoryId);
        if (cat == null) {
            return list;
        }
        String resourceName = resourceName(cat.getParentFile());
        List<File> subs = children(cat);
        for (int j = 0; j < subs.size(); j++) {
            File sub = subs.get(j);
            String folderName = resourceName + "_" + cat.getName() + "_" + sub.getName();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", categoryId * 100 + j + 1);
            item.put("title", sub.getName());
            item.put("categoryName", cat.getName());
            item.put("folderName", folderName);
            if (new File(sub, "banner").isDirectory()) {
                item.put("primaryImage", "thumb.png");
                item.put("seconryImage", "banner.png");
                item.put("stickers", folderName + ".zip");
                item.put("ziporimage", "Zip");
            } else {
                // Images item: X.png is the thumb, X_*.png the item's files, sent as list text.
                String thumb = null;
                List<String> parts = new ArrayList<>();
                for (File f : sorted(sub, false)) {
                    if (f.getName().contains("_")) {
                        parts.add("\"" + f.getName() + "\"");
                    } else {
                        thumb = f.getName();
                    }
                }
                item.put("primaryImage", thumb);
                item.put("seconryImage", thumb);
                item.put("stickers", "[" + String.join(",", parts) + "]");
                item.put("ziporimage", "Images");
            }
            list.add(item);
        }
        return list;
    }

    /**
     * "&lt;folder&gt;/&lt;name&gt;": the file, or for "&lt;folder&gt;.zip" the zip of the folder's files.
     * thumb/X and banner/X fall back to X in the folder (the thumbs of Images items).
     */
    private static byte[] file(Map<String, File> folders, String rest) throws IOException {
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return null;
        }
        File dir = folders.get(rest.substring(0, slash));
        String name = rest.substring(slash + 1);
        if (dir == null || name.contains("..")) {
            return null;
        }
        File f = new File(dir, name);
        if (!f.isFile() && (name.startsWith("thumb/") || name.startsWith("banner/"))) {
            f = new File(dir, name.substring(name.indexOf('/') + 1));
        }
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        if (name.equals(rest.substring(0, slash) + ".zip")) {
            return zip(dir);
        }
        return null;
    }

    /** One folder entry, then each file of the folder one level under it. */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(dir.getName() + "/"));
            zip.closeEntry();
            for (File f : sorted(dir, false)) {
                zip.putNextEntry(new ZipEntry(dir.getName() + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] json(List<Map<String, Object>> response) {
        StringBuilder sb = new StringBuilder("{\"status\":\"1\",\"response\":[");
        for (int i = 0; i < response.size(); i++) {
            sb.append(i == 0 ? "{" : ",{");
            int k = 0;
            for (Map.Entry<String, Object> e : response.get(i).entrySet()) {
                sb.append(k++ == 0 ? "" : ",").append('"').append(e.getKey()).append("\":");
                Object v = e.getValue();
                if (v instanceof Integer) {
                    sb.append(v);
                } else {
                    sb.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
            }
            sb.append('}');
        }
        return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }
}
