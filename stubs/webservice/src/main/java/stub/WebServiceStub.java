// Stand-in for the app's SOAP web service: HTTP server for the SOAP endpoint (*.asmx) and the content files.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class WebServiceStub {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    private static Path filesDir;

    private WebServiceStub() {
    }

    public static void main(String[] args) throws Exception {
        Path dir = findStubDir();
        filesDir = dir.resolve("files").toAbsolutePath().normalize();
        SoapMethods.loadDatabase(dir);

        String port = System.getProperty("port");
        if (port == null || port.isBlank()) {
            port = System.getenv("WEBSERVICE_PORT");
        }
        int portNumber = port == null || port.isBlank() ? 8765 : Integer.parseInt(port.trim());

        // Bound to the loopback address, so unlike a hosted service it answers only clients on
        // this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", portNumber), 0);
        server.createContext("/", WebServiceStub::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("webservice stand-in listening on http://localhost:" + portNumber + "/");
    }

    /** The folder holding schema.sql, data.sql and files/: next to the jar's target/ folder, or from the working directory. */
    private static Path findStubDir() throws Exception {
        List<Path> candidates = new ArrayList<>();
        Path jar = Path.of(WebServiceStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        candidates.add(jar.getParent() == null ? null : jar.getParent().getParent());
        candidates.add(jar.getParent());
        Path cwd = Path.of("").toAbsolutePath();
        candidates.add(cwd);
        candidates.add(cwd.resolve("stubs").resolve("webservice"));
        for (Path p : candidates) {
            if (p != null && Files.isRegularFile(p.resolve("schema.sql"))) {
                return p;
            }
        }
        throw new IllegalStateException("schema.sql not found next to the jar's folder nor in the working directory");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST") && path.toLowerCase().endsWith(".asmx")) {
                soap(ex);
            } else if (ex.getRequestMethod().equals("GET")) {
                file(ex, path);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "Method not allowed\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void soap(HttpExchange ex) throws IOException {
        String method;
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder b = f.newDocumentBuilder();
            Document doc = b.parse(in);
            Element envelope = doc.getDocumentElement();
            Element body = firstChild(envelope, SOAP_NS, "Body");
            Element call = body == null ? null : firstChild(body, null, null);
            if (!"Envelope".equals(envelope.getLocalName()) || call == null) {
                fault(ex, "soap:Client", "Request is not a SOAP 1.1 envelope with a method in its Body.");
                return;
            }
            // The method is the first element in Body and the SOAPAction header is never read,
            // though ASP.NET dispatches on it, so a request whose header is wrong or missing still
            // runs here.
            method = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element p = (Element) n;
                    names.add(p.getLocalName());
                    values.add("true".equals(p.getAttributeNS(XSI_NS, "nil")) ? null : p.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(ex, "soap:Client", "Bad request XML: " + e.getMessage());
            return;
        }

        String sqlOrFirst = values.isEmpty() || values.get(0) == null ? "" : values.get(0);
        System.out.println(method + ": " + (sqlOrFirst.length() > 300 ? sqlOrFirst.substring(0, 300) + "..." : sqlOrFirst));
        String result;
        try {
            result = SoapMethods.call(method, names.toArray(new String[0]), values.toArray(new String[0]));
        } catch (SoapMethods.Fault e) {
            System.err.println(method + " fault: " + e.getMessage());
            fault(ex, e.code, e.getMessage());
            return;
        }
        String inner = method.equals("GetDataTable") ? result : DataTableXml.escape(result);
        String xml = envelopeStart()
                + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + inner
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String envelopeStart() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\" xmlns:xsi=\"" + XSI_NS + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
    }

    private static void fault(HttpExchange ex, String code, String message) throws IOException {
        String xml = envelopeStart() + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + DataTableXml.escape(message) + "</faultstring><detail /></soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstChild(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null
                    || (localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** A file under files/ as is; for X.zip with no such file but a folder X/, a zip of that folder made now. */
    private static void file(HttpExchange ex, String urlPath) throws IOException {
        Path target = filesDir.resolve(urlPath.replaceFirst("^/+", "")).normalize();
        if (!target.startsWith(filesDir)) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = target.getFileName() == null ? "" : target.getFileName().toString();
        if (Files.isRegularFile(target)) {
            send(ex, 200, contentType(name), Files.readAllBytes(target));
            return;
        }
        if (name.toLowerCase().endsWith(".zip")) {
            Path folder = target.resolveSibling(name.substring(0, name.length() - 4));
            if (Files.isDirectory(folder)) {
                send(ex, 200, "application/zip", zip(folder));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(folder)) {
            paths = walk.sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Path base = folder.getParent();
            for (Path p : paths) {
                String entry = base.relativize(p).toString().replace('\\', '/');
                if (Files.isDirectory(p)) {
                    zip.putNextEntry(new ZipEntry(entry + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(entry));
                    Files.copy(p, zip);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (n.endsWith(".zip")) {
            return "application/zip";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
