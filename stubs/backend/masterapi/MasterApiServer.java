// Replacement, for this machine, of the company backend (masterApi.php?apiCall=...) and of the
// M-Pesa STK push script, which can't be had here. A small HTTP server on 127.0.0.1 with its state
// in memory, seeded from seed.json beside it; every answer is computed from that state and the
// request. The STK push stands in for the customer paying on their phone: it records a payment by
// that phone, which verifympesa then finds. M-Pesa itself is not rebuilt.
package masterapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MasterApiServer {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MPESA_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static MasterApiServer running;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String baseUrl;
    private JsonObject seed;
    private final Map<String, JsonObject> days = new LinkedHashMap<>();
    private final Map<String, JsonObject> trips = new LinkedHashMap<>();
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final List<JsonObject> mpesa = new ArrayList<>();
    private final List<JsonObject> refunds = new ArrayList<>();
    private final List<JsonObject> expenses = new ArrayList<>();
    private int lastId;
    private volatile int downStatus;
    private volatile String downPage;

    /** Starts the replacement at the app's base URL setting (eticket.baseUrl), once per JVM; later calls reset its state. */
    public static synchronized MasterApiServer start() throws IOException {
        if (running == null) {
            running = new MasterApiServer(System.getProperty("eticket.baseUrl"));
        }
        running.reset();
        return running;
    }

    private MasterApiServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        URI uri = URI.create(baseUrl);
        if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) {
            throw new IllegalArgumentException("The replacement runs on this machine only, not at " + baseUrl);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/masterApi.php", exchange -> {
            if (!down(exchange)) {
                answer(exchange, api(exchange));
            }
        });
        server.createContext("/stkpush.php", exchange -> {
            if (!down(exchange)) {
                answer(exchange, stkPush(form(exchange)));
            }
        });
        server.createContext("/downloads/", this::download);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "masterApi");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Back to the seed: no days, trips, payments, refunds or expenses. */
    public synchronized void reset() throws IOException {
        try (InputStream in = MasterApiServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        days.clear();
        trips.clear();
        payments.clear();
        mpesa.clear();
        refunds.clear();
        expenses.clear();
        lastId = 0;
        downPage = null;
    }

    /** The backend falls over, as when its script or database fails: until reset, each call gets this status and page and changes nothing. */
    public void failWith(int status, String page) {
        downStatus = status;
        downPage = page;
    }

    private boolean down(HttpExchange exchange) throws IOException {
        String page = downPage;
        if (page == null) {
            return false;
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(downStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    /** The maker publishes a new build: fetchVersions answers it from now on. */
    public synchronized void publishVersion(int versionCode, String versionName, String fileName) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", String.valueOf(versionCode));
        version.addProperty("versionName", versionName);
        version.addProperty("fileName", fileName);
        seed.add("version", version);
    }

    public synchronized List<JsonObject> payments() {
        return new ArrayList<>(payments.values());
    }

    public synchronized List<JsonObject> days() {
        return new ArrayList<>(days.values());
    }

    public synchronized List<JsonObject> trips() {
        return new ArrayList<>(trips.values());
    }

    private synchronized Object api(HttpExchange exchange) throws IOException {
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        Map<String, String> p = form(exchange);
        String call = query.getOrDefault("apiCall", "");
        switch (call) {
            case "fetchVersions": return version();
            case "conductorsLogin": return login(p);
            case "busFares": return seed.get("busFares");
            case "routes": return seed.get("routes");
            case "stages": return stages(p.get("routeId"));
            case "addStartEndOfDay": return day(p);
            case "addStartEndOfTrip": return trip(p);
            case "syncbulk": return syncBulk(p.get("payments"));
            case "verifympesa": return verifyMpesa(p);
            case "mpesaTransactions": return mpesaTransactions(p.get("fleetNo"));
            case "endOfDay": return endOfDay(p.get("employeeNo"));
            case "refund": return refund(p);
            case "refunds": return listOf(refunds, "employeeNo", p.get("employeeNo"));
            case "expensesList": return seed.get("expensesList");
            case "addExpense": return addExpense(p);
            case "expenses": return listOf(expenses, "employeeNo", p.get("employeeNo"));
            case "revenuereturn": return revenueReturn(p.get("fleetNo"));
            default: return status("0", "Unknown apiCall " + call);
        }
    }

    private JsonObject version() {
        JsonObject version = seed.getAsJsonObject("version").deepCopy();
        version.addProperty("downloadUrl", baseUrl + "downloads/" + version.get("fileName").getAsString());
        return version;
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject employee = employee(p.get("employeeNo"));
        if (employee == null || !employee.get("password").getAsString().equals(p.get("password"))) {
            return status("0", "Wrong employee number or password");
        }
        String employeeNo = employee.get("employeeNo").getAsString();
        JsonObject answer = status("1", "Welcome " + employee.get("name").getAsString());
        JsonObject day = open(days, employeeNo);
        answer.addProperty("isDayStarted", day != null);
        if (day != null) {
            for (String key : new String[]{"dayId", "fleetNo", "driverNo", "odometerReading"}) {
                answer.add(key, day.get(key));
            }
            JsonObject trip = open(trips, employeeNo);
            answer.addProperty("isTripStarted", trip != null);
            if (trip != null) {
                for (String key : new String[]{"tripId", "routeId", "stageFromId", "stageToId"}) {
                    answer.add(key, trip.get(key));
                }
            }
        }
        JsonObject details = new JsonObject();
        for (String key : new String[]{"employeeNo", "name", "idNo", "phoneNo", "position", "posPrefix"}) {
            details.add(key, employee.get(key));
        }
        details.addProperty("lastTicketIssued", lastTicketIssued(employeeNo, employee.get("posPrefix").getAsString()));
        answer.add("loginDetails", details);
        return answer;
    }

    /** The employee's highest ticket id held here, or the prefix's first id (all zeros) when none is. */
    private String lastTicketIssued(String employeeNo, String prefix) {
        String last = prefix + "0".repeat(seed.get("ticketIdWidth").getAsInt());
        for (JsonObject payment : payments.values()) {
            String ticketId = text(payment, "ticketId");
            if (employeeNo.equals(text(payment, "employeeNo")) && ticketId.startsWith(prefix)
                    && number(ticketId.substring(prefix.length())).compareTo(number(last.substring(prefix.length()))) > 0) {
                last = ticketId;
            }
        }
        return last;
    }

    private JsonArray stages(String routeId) {
        JsonArray stages = new JsonArray();
        for (JsonElement stage : seed.getAsJsonArray("stages")) {
            if (stage.getAsJsonObject().get("routeId").getAsString().equals(routeId)) {
                stages.add(stage);
            }
        }
        return stages;
    }

    private JsonObject day(Map<String, String> p) {
        String employeeNo = p.get("conductorEmployeeNo");
        if (employee(employeeNo) == null) {
            return status("0", "Unknown employee " + employeeNo);
        }
        if ("start".equals(p.get("postStartEndOfDayType"))) {
            if (open(days, employeeNo) != null) {
                return status("0", "Your day is already started");
            }
            if (blank(p.get("fleetNo")) || blank(p.get("driverNo")) || blank(p.get("odometerReading"))) {
                return status("0", "Fleet number, driver number and odometer reading are required");
            }
            JsonObject day = record(days, "dayId", employeeNo, "started");
            day.addProperty("fleetNo", p.get("fleetNo"));
            day.addProperty("driverNo", p.get("driverNo"));
            day.addProperty("odometerReading", p.get("odometerReading"));
            day.addProperty("date", LocalDate.now().toString());
            JsonObject answer = status("1", "Start of day posted");
            answer.add("dayId", day.get("dayId"));
            return answer;
        }
        if ("end".equals(p.get("postStartEndOfDayType"))) {
            JsonObject day = days.get(p.get("dayId"));
            if (day == null || !employeeNo.equals(text(day, "employeeNo")) || !"started".equals(text(day, "status"))) {
                return status("0", "No started day " + p.get("dayId") + " for this employee");
            }
            if (open(trips, employeeNo) != null) {
                return status("0", "End your trip before ending the day");
            }
            day.addProperty("status", "ended");
            day.addProperty("odometerEnd", p.get("odometerReading"));
            return status("1", "End of day posted");
        }
        return status("0", "postStartEndOfDayType must be start or end");
    }

    private JsonObject trip(Map<String, String> p) {
        if ("started".equals(p.get("tripStatus"))) {
            String employeeNo = p.get("conductorEmployeeNo");
            JsonObject day = open(days, employeeNo);
            if (day == null) {
                return status("0", "Start your day before starting a trip");
            }
            if (open(trips, employeeNo) != null) {
                return status("0", "End your current trip first");
            }
            JsonObject from = stage(p.get("stageFromId"), p.get("routeId"));
            JsonObject to = stage(p.get("stageToId"), p.get("routeId"));
            if (from == null || to == null) {
                return status("0", "Pick the route and two of its stages");
            }
            JsonObject trip = record(trips, "tripId", employeeNo, "started");
            trip.add("dayId", day.get("dayId"));
            trip.addProperty("fleetNo", p.get("fleetNo"));
            trip.addProperty("routeId", p.get("routeId"));
            trip.addProperty("stageFromId", p.get("stageFromId"));
            trip.addProperty("stageToId", p.get("stageToId"));
            JsonObject answer = status("1", "Trip started");
            answer.addProperty("tripId", Integer.parseInt(text(trip, "tripId")));
            return answer;
        }
        if ("ended".equals(p.get("tripStatus"))) {
            JsonObject trip = trips.get(p.get("tripId"));
            if (trip == null || !"started".equals(text(trip, "status"))) {
                return status("0", "No started trip " + p.get("tripId"));
            }
            trip.addProperty("status", "ended");
            return status("1", "Trip ended");
        }
        return status("0", "tripStatus must be started or ended");
    }

    private JsonObject syncBulk(String json) {
        JsonObject answer = new JsonObject();
        JsonArray posted;
        try {
            posted = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            answer.addProperty("status", false);
            answer.addProperty("message", "The payments could not be read: " + e.getMessage());
            return answer;
        }
        for (JsonElement element : posted) {
            JsonObject payment = element.isJsonObject() ? element.getAsJsonObject() : null;
            if (text(payment, "ticketId").isEmpty() || !text(payment, "ticketAmount").matches("\\d+(\\.\\d+)?")) {
                answer.addProperty("status", false);
                answer.addProperty("message", "The payment " + element + " could not be read: it needs a ticket id and amount");
                return answer;
            }
        }
        int stored = 0;
        for (JsonElement element : posted) {
            JsonObject payment = element.getAsJsonObject();
            if (!payments.containsKey(text(payment, "ticketId"))) {
                payment.addProperty("syncedWithServer", true);
                payments.put(text(payment, "ticketId"), payment);
                stored++;
            }
        }
        answer.addProperty("status", true);
        answer.addProperty("message", stored + " of " + posted.size() + " payments stored");
        return answer;
    }

    private synchronized JsonObject stkPush(Map<String, String> p) {
        if (blank(p.get("phoneNo")) || blank(p.get("amount")) || blank(p.get("fleetNo"))) {
            return status("0", "Phone number, amount and fleet number are required");
        }
        String name = p.get("phoneNo");
        for (JsonElement subscriber : seed.getAsJsonArray("mpesaSubscribers")) {
            if (text(subscriber.getAsJsonObject(), "phoneNo").equals(p.get("phoneNo"))) {
                name = text(subscriber.getAsJsonObject(), "name");
            }
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("fleetNo", p.get("fleetNo"));
        transaction.addProperty("name", name);
        transaction.addProperty("phoneNo", p.get("phoneNo"));
        transaction.addProperty("transactionId", String.format("MP%08d", ++lastId));
        transaction.addProperty("transactionAmount", number(p.get("amount")));
        transaction.addProperty("transactionTime", LocalDateTime.now().format(MPESA_TIME));
        transaction.addProperty("verified", "0");
        mpesa.add(transaction);
        return status("1", "STK push sent to " + p.get("phoneNo"));
    }

    private JsonObject verifyMpesa(Map<String, String> p) {
        for (JsonObject transaction : mpesa) {
            if ("0".equals(text(transaction, "verified")) && text(transaction, "phoneNo").equals(p.get("phoneNo"))
                    && text(transaction, "fleetNo").equals(p.get("fleetNo"))
                    && !blank(p.get("amount")) && number(p.get("amount")).compareTo(number(text(transaction, "transactionAmount"))) == 0) {
                transaction.addProperty("verified", "1");
                JsonObject answer = status("1", "Transaction verified");
                answer.add("mpesaTransId", transaction.get("transactionId"));
                return answer;
            }
        }
        return status("0", "No unverified M-Pesa payment of " + p.get("amount") + " from " + p.get("phoneNo"));
    }

    private JsonArray mpesaTransactions(String fleetNo) {
        JsonArray list = new JsonArray();
        for (JsonObject transaction : mpesa) {
            if (text(transaction, "fleetNo").equals(fleetNo)) {
                list.add(transaction);
            }
        }
        return list;
    }

    /** One row a trip of the employee's days started today, summed from the payments synced for it. */
    private JsonArray endOfDay(String employeeNo) {
        JsonArray rows = new JsonArray();
        for (JsonObject trip : trips.values()) {
            JsonObject day = days.get(text(trip, "dayId"));
            if (!text(trip, "employeeNo").equals(employeeNo) || !LocalDate.now().toString().equals(text(day, "date"))) {
                continue;
            }
            BigDecimal cash = BigDecimal.ZERO, mpesaAmount = BigDecimal.ZERO;
            int cashPax = 0, mpesaPax = 0;
            List<String> ticketIds = new ArrayList<>();
            for (JsonObject payment : payments.values()) {
                if (!text(payment, "tripId").equals(text(trip, "tripId"))) {
                    continue;
                }
                BigDecimal amount = number(text(payment, "ticketAmount"));
                int pax = number(text(payment, "noOfPax")).intValue();
                if ("Mpesa".equalsIgnoreCase(text(payment, "paymentOption"))) {
                    mpesaAmount = mpesaAmount.add(amount);
                    mpesaPax += pax;
                } else {
                    cash = cash.add(amount);
                    cashPax += pax;
                }
                ticketIds.add(text(payment, "ticketId"));
            }
            ticketIds.sort(Comparator.naturalOrder());
            JsonObject row = new JsonObject();
            row.addProperty("route", text(route(text(trip, "routeId")), "routeName"));
            row.addProperty("locationFrom", text(stage(text(trip, "stageFromId"), text(trip, "routeId")), "stageName"));
            row.addProperty("locationTo", text(stage(text(trip, "stageToId"), text(trip, "routeId")), "stageName"));
            row.addProperty("firstTicketId", ticketIds.isEmpty() ? "-" : ticketIds.get(0));
            row.addProperty("lastTicketId", ticketIds.isEmpty() ? "-" : ticketIds.get(ticketIds.size() - 1));
            row.addProperty("cashAmount", cash);
            row.addProperty("mpesaAmount", mpesaAmount);
            row.addProperty("cashPax", cashPax);
            row.addProperty("mpesaPax", mpesaPax);
            row.addProperty("tripStatus", text(trip, "status"));
            rows.add(row);
        }
        return rows;
    }

    private JsonObject refund(Map<String, String> p) {
        JsonObject payment = payments.get(p.get("ticketId"));
        if (payment == null) {
            return status("0", "Ticket " + p.get("ticketId") + " is not among the synced tickets");
        }
        BigDecimal amount;
        try {
            amount = number(p.get("refundAmount"));
        } catch (RuntimeException e) {
            return status("0", "Refund amount " + p.get("refundAmount") + " is not a number");
        }
        BigDecimal left = number(text(payment, "ticketAmount"));
        for (JsonObject refund : refunds) {
            if (text(refund, "ticketId").equals(p.get("ticketId"))) {
                left = left.subtract(number(text(refund, "refundAmount")));
            }
        }
        if (amount.signum() <= 0 || amount.compareTo(left) > 0) {
            return status("0", "Ticket " + p.get("ticketId") + " can be refunded at most " + left.toPlainString());
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("employeeNo", p.get("employeeNo"));
        refund.addProperty("ticketId", p.get("ticketId"));
        refund.addProperty("fleetNo", text(payment, "fleetNo"));
        refund.addProperty("paymentAmount", number(text(payment, "ticketAmount")));
        refund.addProperty("refundAmount", amount);
        refund.addProperty("paymentOption", text(payment, "paymentOption"));
        refund.addProperty("refundDate", LocalDateTime.now().format(DATE_TIME));
        refunds.add(refund);
        return status("1", "Refunded " + amount.toPlainString() + " on ticket " + p.get("ticketId"));
    }

    private JsonObject addExpense(Map<String, String> p) {
        JsonObject type = null;
        for (JsonElement element : seed.getAsJsonArray("expensesList")) {
            if (text(element.getAsJsonObject(), "expenseId").equals(p.get("expenseId"))) {
                type = element.getAsJsonObject();
            }
        }
        if (type == null) {
            return status("0", "Unknown expense type " + p.get("expenseId"));
        }
        if (blank(p.get("expenseAmount"))) {
            return status("0", "Expense amount is required");
        }
        JsonObject expense = new JsonObject();
        expense.addProperty("expenseId", p.get("expenseId"));
        expense.add("expenseDescription", type.get("expenseName"));
        expense.addProperty("expenseAmount", number(p.get("expenseAmount")));
        expense.addProperty("expenseDate", LocalDateTime.now().format(DATE_TIME));
        expense.addProperty("employeeNo", p.get("employeeNo"));
        expense.addProperty("fleetNo", p.get("fleetNo"));
        expenses.add(expense);
        return status("1", type.get("expenseName").getAsString() + " expense of " + p.get("expenseAmount") + " posted");
    }

    /** Today's totals for the fleet, one row a conductor who took payments or spent on it. */
    private JsonArray revenueReturn(String fleetNo) {
        JsonObject rates = seed.getAsJsonObject("revenue");
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        String today = LocalDate.now().toString();
        for (JsonObject payment : payments.values()) {
            if (text(payment, "fleetNo").equals(fleetNo) && text(payment, "addedOn").startsWith(today)) {
                JsonObject row = revenueRow(rows, text(payment, "employeeNo"));
                add(row, "totalTicketsIssued", BigDecimal.ONE);
                add(row, "totalMoneyCollected", number(text(payment, "ticketAmount")));
            }
        }
        for (JsonObject refund : refunds) {
            if (text(refund, "fleetNo").equals(fleetNo) && text(refund, "refundDate").startsWith(today)) {
                add(revenueRow(rows, text(refund, "employeeNo")), "totalMoneyCollected", number(text(refund, "refundAmount")).negate());
            }
        }
        for (JsonObject expense : expenses) {
            if (text(expense, "fleetNo").equals(fleetNo) && text(expense, "expenseDate").startsWith(today)) {
                for (JsonElement type : seed.getAsJsonArray("expensesList")) {
                    if (text(type.getAsJsonObject(), "expenseId").equals(text(expense, "expenseId"))) {
                        add(revenueRow(rows, text(expense, "employeeNo")), text(type.getAsJsonObject(), "column"), number(text(expense, "expenseAmount")));
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.values()) {
            BigDecimal collected = row.get("totalMoneyCollected").getAsBigDecimal();
            BigDecimal commission = collected.multiply(rates.get("commissionRate").getAsBigDecimal());
            BigDecimal spent = row.get("fuelAmount").getAsBigDecimal().add(row.get("parkAmount").getAsBigDecimal()).add(row.get("washAmount").getAsBigDecimal());
            BigDecimal offloads = collected.subtract(commission).subtract(spent);
            // The app shows these three as sent, so they go as text.
            row.addProperty("totalTicketsIssued", row.get("totalTicketsIssued").getAsBigDecimal().toPlainString());
            row.addProperty("commissionAmount", commission);
            row.addProperty("totalOffloads", offloads.toPlainString());
            row.addProperty("minimumNetOffload", rates.get("minimumNetOffload").getAsString());
            row.add("leaseFee", rates.get("leaseFee"));
            row.addProperty("variance", offloads.subtract(rates.get("minimumNetOffload").getAsBigDecimal()).subtract(rates.get("leaseFee").getAsBigDecimal()));
            list.add(row);
        }
        return list;
    }

    private JsonObject revenueRow(Map<String, JsonObject> rows, String employeeNo) {
        return rows.computeIfAbsent(employeeNo, key -> {
            JsonObject row = new JsonObject();
            for (String column : new String[]{"totalTicketsIssued", "totalMoneyCollected", "fuelAmount", "parkAmount", "washAmount"}) {
                row.addProperty(column, BigDecimal.ZERO);
            }
            JsonObject employee = employee(key);
            row.addProperty("accountFrom", employee == null ? key : text(employee, "name"));
            return row;
        });
    }

    private static void add(JsonObject row, String column, BigDecimal amount) {
        row.addProperty(column, row.get(column).getAsBigDecimal().add(amount));
    }

    private JsonArray listOf(List<JsonObject> records, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            if (text(record, key).equals(value)) {
                list.add(record);
            }
        }
        return list;
    }

    private JsonObject record(Map<String, JsonObject> table, String idKey, String employeeNo, String status) {
        JsonObject record = new JsonObject();
        String id = String.valueOf(++lastId);
        record.addProperty(idKey, id);
        record.addProperty("employeeNo", employeeNo);
        record.addProperty("status", status);
        table.put(id, record);
        return record;
    }

    private static JsonObject open(Map<String, JsonObject> table, String employeeNo) {
        for (JsonObject record : table.values()) {
            if (text(record, "employeeNo").equals(employeeNo) && "started".equals(text(record, "status"))) {
                return record;
            }
        }
        return null;
    }

    private JsonObject employee(String employeeNo) {
        return find("employees", "employeeNo", employeeNo, null);
    }

    private JsonObject route(String routeId) {
        return find("routes", "routeId", routeId, null);
    }

    private JsonObject stage(String stageId, String routeId) {
        return find("stages", "stageId", stageId, routeId);
    }

    private JsonObject find(String list, String key, String value, String routeId) {
        for (JsonElement element : seed.getAsJsonArray(list)) {
            JsonObject object = element.getAsJsonObject();
            if (text(object, key).equals(value) && (routeId == null || text(object, "routeId").equals(routeId))) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseStatus", status);
        answer.addProperty("responseMessage", message);
        return answer;
    }

    private static String text(JsonObject object, String key) {
        return object == null || object.get(key) == null || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    private static BigDecimal number(String text) {
        return new BigDecimal(text.trim());
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private void download(HttpExchange exchange) throws IOException {
        String fileName = exchange.getRequestURI().getPath().substring("/downloads/".length());
        try (InputStream in = fileName.contains("/") ? null : MasterApiServer.class.getResourceAsStream(fileName)) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = in.readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        }
        exchange.close();
    }

    private void answer(HttpExchange exchange, Object answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        return decode(body.toString(StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
