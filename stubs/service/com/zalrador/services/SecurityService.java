/*
 * Stand-in for the "Security" .NET web service that the app calls at
 * {host}/services-1.0/Security.asmx. It answers the app's SOAP 1.1 calls from a state held in
 * memory and loaded from a small data file (stubs/service/security-data.txt is a sample).
 * Run it with: java stubs/service/com/zalrador/services/SecurityService.java PORT DATAFILE
 */
package com.zalrador.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecurityService implements HttpHandler {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://zalrador.com/Services";
    public static final String PATH = "/services-1.0/Security.asmx";

    // customer number to password; a null password has not been set yet
    private final Map<String, String> passwords = new HashMap<>();
    // rows in file order, each a map of the fields the service answers with
    private final List<Map<String, String>> products = new ArrayList<>();
    private final List<Map<String, String>> devices = new ArrayList<>();

    /**
     * Loads lines of '|'-separated fields; '#' starts a comment line:
     * customer|Number[|Password], product|ProductId|CustomerNumber|ProductCode|Licenses|ProductName,
     * device|Id|ProductId|UserName|DeviceId|LoginUser|Approved|Phone|DeviceType.
     */
    public SecurityService(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s*\\|\\s*");
            if (f[0].equals("customer")) {
                passwords.put(f[1], f.length > 2 ? f[2] : null);
            } else if (f[0].equals("product")) {
                products.add(row(new String[]{"ProductId", "CustomerId", "ProductCode", "Licenses", "ProductName"}, f));
            } else if (f[0].equals("device")) {
                devices.add(row(new String[]{"Id", "ProductId", "UserName", "DeviceId", "LoginUser", "Approved", "Phone", "DeviceType"}, f));
            }
        }
    }

    private static Map<String, String> row(String[] names, String[] fields) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], fields[i + 1]);
        }
        return row;
    }

    /** Serves PATH on 127.0.0.1; port 0 takes a free one. */
    public HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element request = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild());
            Map<String, String> params = new HashMap<>();
            for (Element p = firstElement(request.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            String method = request.getLocalName();
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                    + call(method, params) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception ex) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(ex.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    /**
     * Answers one call with the inside of its {Method}Result: ResponseType, ResponseMessage, Data.
     */
    public synchronized String call(String method, Map<String, String> p) {
        String customer = p.get("CustomerNumber");
        String password = passwords.get(customer);

        if (method.equals("SetPasswordForCustomer")) {
            if (!passwords.containsKey(customer) || password != null) {
                return result("AuthenticationFailure", "The password is already set", "");
            }
            passwords.put(customer, p.get("Password"));
            return result("Success", "Password set", "");
        }
        if (method.equals("ChangePasswordForCustomer")) {
            if (password == null || !password.equals(p.get("OldPassword"))) {
                return result("AuthenticationFailure", "Invalid customer number or password", "");
            }
            passwords.put(customer, p.get("NewPassword"));
            return result("Success", "Password changed", "");
        }
        if (passwords.containsKey(customer) && password == null && method.equals("GetCustomer")) {
            return result("PasswordChangeRequired", "A password must be set", "");
        }
        if (password == null || !password.equals(p.get("AdminPassword"))) {
            return result("AuthenticationFailure", "Invalid customer number or password", "");
        }

        switch (method) {
            case "GetCustomer":
                return result("Success", "", "");
            case "GetProductsForCustomer": {
                StringBuilder rows = new StringBuilder();
                for (Map<String, String> product : products) {
                    if (product.get("CustomerId").equals(customer)) {
                        Map<String, String> row = new LinkedHashMap<>(product);
                        row.put("LicensesInUse", String.valueOf(devices.stream().filter(d -> d.get("ProductId")
                                .equals(product.get("ProductId")) && d.get("Approved").equals("true")).count()));
                        rows.append(xml("Product", row));
                    }
                }
                return result("Success", "", rows.toString());
            }
            case "GetDevicesForProduct": {
                Map<String, String> product = product(customer, "ProductCode", p.get("ProductCode"));
                if (product == null) {
                    return result("Failure", "No such product", "");
                }
                StringBuilder rows = new StringBuilder();
                for (Map<String, String> device : devices) {
                    if (device.get("ProductId").equals(product.get("ProductId"))) {
                        rows.append(xml("Device", device));
                    }
                }
                return result("Success", "", rows.toString());
            }
            case "ApproveDevice":
            case "UnApproveDevice":
            case "RemoveDevice": {
                Map<String, String> device = null;
                if (product(customer, "ProductId", p.get("ProductId")) != null) {
                    for (Map<String, String> d : devices) {
                        if (d.get("ProductId").equals(p.get("ProductId")) && d.get("Id").equals(p.get("DeviceId"))) {
                            device = d;
                        }
                    }
                }
                if (device == null) {
                    return result("Failure", "No such device", "");
                }
                if (method.equals("RemoveDevice")) {
                    devices.remove(device);
                } else {
                    device.put("Approved", String.valueOf(method.equals("ApproveDevice")));
                }
                return result("Success", "", "");
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private Map<String, String> product(String customer, String field, String value) {
        for (Map<String, String> product : products) {
            if (product.get("CustomerId").equals(customer) && product.get(field).equals(value)) {
                return product;
            }
        }
        return null;
    }

    private static String result(String type, String message, String data) {
        return "<ResponseType>" + type + "</ResponseType><ResponseMessage>" + escape(message)
                + "</ResponseMessage><Data>" + data + "</Data>";
    }

    private static String xml(String name, Map<String, String> fields) {
        StringBuilder s = new StringBuilder("<" + name + ">");
        fields.forEach((field, value) -> s.append("<").append(field).append(">").append(escape(value))
                .append("</").append(field).append(">"));
        return s.append("</").append(name).append(">").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        new SecurityService(Paths.get(args[1])).serve(Integer.parseInt(args[0]));
        System.out.println("Security service stand-in at http://127.0.0.1:" + args[0] + PATH);
    }
}
