// Stand-in backend for the driver app: the real backend and the face cloud API can't be had here.
// This file holds the in-memory state (loaded from seed.json) and the work of every ApiService endpoint.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The app's endpoints over in-memory state. Each call returns the BaseResult data or throws Refusal. */
final class AppApi {

    /** A refused request: success=false with this msg (status 404 when the route is unknown). */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Refusal(String msg, int status) { super(msg); this.status = status; }
    }

    /** Where stored uploads are served (see BackendServer's /files/ handler). */
    static final String FILE_BASE = "https://server.example:8019/files/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> QUEUE_STATES = Set.of("QUEUE", "CALL", "IN_DOOR");

    private static final List<String> PLAN_FIELDS = List.of("id", "planCode", "driverName", "idNumber", "mobile",
            "plateNumber", "carrName", "pkOrg", "deCompanyName", "reCompanyName", "orgUrl", "quantity", "invName",
            "busiType", "date", "icheck", "ireject", "irejectMark", "longitude", "latitude", "range", "remark",
            "newBeizhu", "oreSpot", "packagesNum", "trainNo", "queueStatus", "callEnd", "define15", "num",
            "regStatus", "iobsolete", "cusOrderStatus", "requirementDate", "cusName", "userName", "queueMsg");
    /** User fields the server keeps and returns (the password and the face photo stay out of replies). */
    private static final List<String> USER_FIELDS = List.of("dataName", "idNumber", "mobile", "plateNumber",
            "alexsCode", "alexsNumber", "transportNumber", "operationCertificateNumber", "carrId", "carrName", "annex",
            "licenseNumber", "vehicleLicenceDisc", "vehicleLicenceDiscReg", "plateCode", "emissionStandard",
            "engineNo", "veheBrandModel", "trailerNumber", "mainCarriageLength", "trailerCarriageLength",
            "intervalLength", "carriageWidth", "carriageHeight", "carriageChassisHeight", "totalLength", "ljNum",
            "lj1", "lj2", "lj3", "lj4", "lj5", "lj6", "veheColor", "fuelType", "useNature", "fleetName", "veheType2",
            "vehicleLicenceAnnex", "veheBillAnnex", "unloadingMode");
    private static final List<String> POUND_FIELDS = List.of("weighNo", "driverName", "idNumber", "mobile",
            "plateNumber", "carrName", "deCompanyName", "reCompanyName", "weigh01", "weigh02", "tare", "gross",
            "suttle", "invName", "poundImg");
    private static final List<String> ORDER_FIELDS = List.of("planCode", "pkOrg", "mobile", "plateNumber", "cusName",
            "userName", "invName", "quantity", "requirementDate", "cusOrderStatus", "iobsolete", "regStatus");

    final List<JsonObject> companies, carriers, vendors, customers, materials, plans, slips, orders, messages,
            versions, xndwLogs = new ArrayList<>();
    final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    final JsonArray xndwConf;
    /** Uploaded files by key under /files/. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int seq, fileSeq;

    AppApi(JsonObject seed) {
        companies = list(seed, "companies");
        carriers = list(seed, "carriers");
        vendors = list(seed, "vendors");
        customers = list(seed, "customers");
        materials = list(seed, "materials");
        plans = list(seed, "plans");
        slips = list(seed, "weighSlips");
        orders = list(seed, "cusOrders");
        messages = list(seed, "messages");
        versions = list(seed, "versions");
        xndwConf = seed.getAsJsonArray("xndwConf");
        for (JsonObject d : list(seed, "drivers")) drivers.put(s(d, "mobile"), d);
        for (JsonObject p : plans) {
            p.addProperty("seq", ++seq);
            fillPlan(p, drivers.get(s(p, "mobile")), company(s(p, "pkOrg")));
        }
        for (JsonObject w : slips) {
            JsonObject d = drivers.get(s(w, "mobile"));
            for (String k : List.of("idNumber", "plateNumber", "carrName")) putIfAbsent(w, k, s(d, k));
            putIfAbsent(w, "driverName", s(d, "dataName"));
        }
    }

    // ---------------------------------------------------------------- dispatch

    /** Runs one endpoint. org is the org server the request came to (its path prefix), or null. */
    synchronized JsonElement call(String route, JsonObject org, JsonObject body) {
        JsonObject p = body.has("entity") && body.get("entity").isJsonObject() ? body.getAsJsonObject("entity") : body;
        switch (route) {
            case "/api/sjapp/driver/login": return login(p);
            case "/api/sjapp/driver/rester": return register(p);
            case "/api/sjapp/driver/update-pwd": return resetPassword(p);
            case "/api/sjapp/driver/update-info": return updateInfo(p, org);
            case "/api/sjapp/driver/clear/innner-code": return signOut(p);
            case "/api/sjapp/driver/uploadDriverphoto-info": return uploadPhoto(p);
            case "/api/sjapp/driver/getdriverphoto-info": return getPhoto(p);
            case "/api/sjapp/driver/isPermitByOrg": return permit(p);
            case "/api/sjapp/zt-order-plan/find-registry": return planOrNull(newest(p, x -> !x.has("signTime") && !b(x, "ireject")));
            case "/api/sjapp/zt-order-plan/find-all": return planList(p);
            case "/api/sjapp/zt-order-plan/find-plan": return planOrNull(newest(p, x -> true));
            case "/api/sjapp/zt-order-plan/find-weigh": return weighSlips(p);
            case "/api/sjapp/zt-order-plan/getPoundImg": return poundImg(p);
            case "/api/sjapp/zt-order-plan/get/ing/order": return planOrNull(queuing(s(p, "mobile")));
            case "/api/sjapp/zt-order-plan/get/ing/orderQueue": return queueInfo(p, org);
            case "/api/sjapp/zt-order-plan/sign": return sign(p, org);
            case "/api/sjapp/zt-order-plan/check-inRangeSavePlan": return checkInRange(p, org);
            case "/api/sjapp/zt-order-plan/check-plan": return checkPlan(p, org);
            case "/api/sjapp/zt-order-plan/save": return savePlan(p, org);
            case "/api/sjapp/zt-order-plan/delete": return deletePlan(p, org);
            case "/api/sjapp/zt-order-plan/getXndwConf": return xndwConf.deepCopy();
            case "/api/sjapp/zt-order-plan/saveXndwLog": return saveXndwLog(p, org);
            case "/api/sjapp/zt-app-server-addr/find-org": return findOrg(p);
            case "/api/sjapp/zt-app-server-addr/findAll": return companyList(p);
            case "/api/sjapp/sys-app/get-new": return newestVersion(p);
            case "/api/sjapp/zt-app-message/get/msg-org": return noticeCompanies();
            case "/api/sjapp/zt-app-message/get/org-msg": return notices(p);
            case "/api/sjapp/zt-app-message/get/type": return helpEntries(p);
            case "/api/sjapp/zt-app-message/get/getOrgInDoorMsg": return inDoorMsg(p);
            case "/api/sjapp/select/carrier": return select(carriers, p, false);
            case "/api/sjapp/select/customer": return select(customers, p, true);
            case "/api/sjapp/select/vendor": return select(vendors, p, true);
            case "/api/sjapp/select/inv": return materialList(p);
            case "/api/app/customerOrders/getCusOrder": return orderList(s(p, "mobile"), s(p, "plateNumber"));
            case "/api/app/customerOrders/getCusOrderSum": return cusOrderSum(p);
            case "/api/app/customerOrders/receivingOrders": return receiveOrder(p, org);
            default: throw new Refusal("接口不存在: " + route, 404);
        }
    }

    // ---------------------------------------------------------------- drivers

    private JsonElement login(JsonObject p) {
        String mobile = s(p, "mobile"), password = s(p, "password");
        if (blank(mobile) || blank(password)) throw no("请输入手机号和密码");
        JsonObject d = drivers.get(mobile);
        if (d == null) throw no("该手机号未注册");
        if (!password.equals(s(d, "password"))) throw no("密码错误");
        if (!blank(s(p, "innerCode"))) d.addProperty("innerCode", s(p, "innerCode"));
        return user(d);
    }

    private JsonElement register(JsonObject p) {
        String mobile = s(p, "mobile"), password = s(p, "password"), name = s(p, "name"), id = s(p, "idNumber");
        if (blank(mobile) || blank(password) || blank(name) || blank(id)) throw no("请填写姓名、手机号、身份证号和密码");
        if (drivers.containsKey(mobile)) throw no("该手机号已注册");
        JsonObject d = new JsonObject();
        d.addProperty("mobile", mobile);
        d.addProperty("password", password);
        d.addProperty("dataName", name);
        d.addProperty("idNumber", id.toUpperCase(Locale.ROOT));
        drivers.put(mobile, d);
        return JsonNull.INSTANCE;
    }

    private JsonElement resetPassword(JsonObject p) {
        String password = s(p, "password"), id = s(p, "idNumber");
        if (blank(password) || blank(id)) throw no("请填写身份证号和新密码");
        JsonObject d = driver(p);
        if (!id.equalsIgnoreCase(s(d, "idNumber"))) throw no("身份证号与该手机号不符");
        d.addProperty("password", password);
        return JsonNull.INSTANCE;
    }

    /** On the main server: profile fields and the inner code. On an org server: that org's inner code. */
    private JsonElement updateInfo(JsonObject p, JsonObject org) {
        JsonObject d = driver(p);
        String innerCode = s(p, "innerCode");
        if (org != null) {
            if (!d.has("innerCodes")) d.add("innerCodes", new JsonObject());
            d.getAsJsonObject("innerCodes").addProperty(s(org, "pkOrg"), innerCode);
            return JsonNull.INSTANCE;
        }
        if (innerCode != null) d.addProperty("innerCode", innerCode);
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            String k = e.getKey(), v = s(p, k);
            if (!USER_FIELDS.contains(k) || k.equals("mobile")) continue;
            if ((k.equals("vehicleLicenceAnnex") || k.equals("veheBillAnnex")) && !blank(v) && !v.startsWith("http")) {
                v = store(v, s(d, "mobile") + "-" + k);
            }
            d.add(k, v == null ? JsonNull.INSTANCE : new JsonPrimitive(v));
        }
        return user(d);
    }

    private JsonElement signOut(JsonObject p) {
        JsonObject d = driver(p);
        d.remove("innerCode");
        d.remove("innerCodes");
        return JsonNull.INSTANCE;
    }

    private JsonElement uploadPhoto(JsonObject p) {
        JsonObject d = driver(p);
        if (blank(s(p, "img"))) throw no("照片为空");
        d.addProperty("driverImageUrl", store(s(p, "img"), s(d, "mobile") + "-face"));
        return JsonNull.INSTANCE;
    }

    /** ImageEntity: status 1 when the app already holds the photo at the URL it sends, else the photo itself. */
    private JsonElement getPhoto(JsonObject p) {
        JsonObject d = driver(p), r = new JsonObject();
        String url = s(d, "driverImageUrl");
        if (url != null && url.equals(s(p, "url"))) {
            r.addProperty("status", 1);
            r.addProperty("imageUrl", url);
            return r;
        }
        r.addProperty("status", 0);
        if (url != null) {
            r.addProperty("imageUrl", url);
            r.addProperty("image", Base64.getEncoder().encodeToString(files.get(url.substring(FILE_BASE.length()))));
        }
        return r;
    }

    private JsonElement permit(JsonObject p) {
        JsonObject c = company(s(p, "pk_org"));
        return new JsonPrimitive(c != null && "YES".equals(s(c, "permit")) ? "YES" : "NO");
    }

    // ---------------------------------------------------------------- plans

    private JsonArray planList(JsonObject p) {
        JsonArray a = new JsonArray();
        plansOf(s(p, "mobile")).forEach(x -> a.add(plan(x)));
        return a;
    }

    /** Live (not deleted) plans of a driver, newest first. */
    private List<JsonObject> plansOf(String mobile) {
        return plans.stream().filter(x -> !b(x, "deleted") && x.has("mobile") && s(x, "mobile").equals(mobile))
                .sorted(Comparator.comparingInt((JsonObject x) -> x.get("seq").getAsInt()).reversed())
                .collect(Collectors.toList());
    }

    private JsonObject newest(JsonObject p, Predicate<JsonObject> test) {
        return plansOf(s(p, "mobile")).stream().filter(test).findFirst().orElse(null);
    }

    /** The driver's signed-in plan still in the yard (QUEUE, CALL or IN_DOOR), latest sign-in first. */
    private JsonObject queuing(String mobile) {
        return plansOf(mobile).stream().filter(x -> x.has("signTime") && QUEUE_STATES.contains(s(x, "queueStatus")))
                .max(Comparator.comparing((JsonObject x) -> s(x, "signTime")).thenComparing(x -> x.get("seq").getAsInt()))
                .orElse(null);
    }

    private JsonElement queueInfo(JsonObject p, JsonObject org) {
        JsonObject x = planAt(s(p, "regId"), org), r = plan(x);
        if ("QUEUE".equals(s(x, "queueStatus"))) {
            String t = s(x, "signTime");
            long ahead = plans.stream().filter(o -> o != x && !b(o, "deleted") && s(x, "pkOrg").equals(s(o, "pkOrg"))
                    && "QUEUE".equals(s(o, "queueStatus")) && o.has("signTime") && (s(o, "signTime").compareTo(t) < 0
                    || s(o, "signTime").equals(t) && o.get("seq").getAsInt() < x.get("seq").getAsInt())).count();
            r.addProperty("num", ahead + 1);
            putIfAbsent(r, "queueMsg", s(company(s(x, "pkOrg")), "queueMsg"));
        }
        return r;
    }

    private JsonElement sign(JsonObject p, JsonObject org) {
        JsonObject x = planAt(s(p, "id"), org);
        if (b(x, "ireject")) throw no("计划已驳回，不能签到");
        if (x.has("signTime")) throw no("该计划已签到");
        if (!blank(s(p, "img"))) x.addProperty("signImg", store(s(p, "img"), s(x, "planCode") + "-sign"));
        x.addProperty("signTime", now());
        x.addProperty("queueStatus", "QUEUE");
        return JsonNull.INSTANCE;
    }

    /** The fence check: the sent location must lie within the company's radius of its fence centre. */
    private JsonElement checkInRange(JsonObject p, JsonObject org) {
        JsonObject c = s(p, "pkOrg") != null ? company(s(p, "pkOrg")) : org;
        if (c == null) throw no("未找到预约企业");
        Double lat = num(s(p, "latitude")), lng = num(s(p, "longitude"));
        if (lat == null || lng == null) throw no("未获取到当前位置，请开启定位后重试");
        double d = distance(lat, lng, c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble());
        double radius = c.get("radius").getAsDouble();
        if (d > radius) {
            throw no(String.format("当前位置距%s约%.0f米，超出%.0f米预约范围，不能预约", s(c, "orgName"), d, radius));
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement checkPlan(JsonObject p, JsonObject org) {
        JsonObject d = driver(p);
        if (blank(s(d, "plateNumber")) || blank(s(d, "carrId"))) throw no("请先完善车辆信息");
        JsonObject c = s(p, "pkOrg") != null ? company(s(p, "pkOrg")) : org;
        if (c == null) throw no("未找到预约企业");
        checkOrder(d, c, s(p, "quantity"), s(p, "invId"), s(p, "busiType"),
                "PU".equals(s(p, "busiType")) ? s(p, "venId") : s(p, "cusId"));
        return JsonNull.INSTANCE;
    }

    private void checkOrder(JsonObject d, JsonObject c, String quantity, String invId, String busiType, String partner) {
        String pkOrg = s(c, "pkOrg");
        Double q = num(quantity);
        if (q == null || q <= 0) throw no("请输入正确的数量");
        if (!"PU".equals(busiType) && !"SA".equals(busiType)) throw no("业务类型错误");
        if (find(materials, invId, pkOrg) == null) throw no("该企业没有此物料");
        if (find("PU".equals(busiType) ? vendors : customers, partner, pkOrg) == null) {
            throw no("PU".equals(busiType) ? "该企业没有此供应商" : "该企业没有此客户");
        }
        plansOf(s(d, "mobile")).stream().filter(x -> pkOrg.equals(s(x, "pkOrg")) && !b(x, "ireject")
                && (!x.has("signTime") || QUEUE_STATES.contains(s(x, "queueStatus")))).findFirst().ifPresent(x -> {
            throw no("您在" + s(c, "orgName") + "还有未完成的计划" + s(x, "planCode") + "，不能重复预约");
        });
    }

    private JsonElement savePlan(JsonObject p, JsonObject org) {
        JsonObject d = driver(p);
        String busiType = s(p, "busiType");
        String partner = "PU".equals(busiType) ? s(p, "deCompanyId") : s(p, "reCompanyId");
        JsonObject c = org != null ? org : company("PU".equals(busiType) ? s(p, "reCompanyId") : s(p, "deCompanyId"));
        if (c == null) throw no("未找到预约企业");
        checkOrder(d, c, s(p, "quantity"), s(p, "invId"), busiType, partner);
        JsonObject x = new JsonObject();
        for (String k : List.of("driverName", "idNumber", "mobile", "plateNumber", "carrName", "deCompanyName",
                "reCompanyName", "invId", "invName", "quantity", "remark", "newBeizhu", "oreSpot", "packagesNum",
                "trainNo", "busiType")) {
            putIfAbsent(x, k, s(p, k));
        }
        x.addProperty("PU".equals(busiType) ? "venId" : "cusId", partner);
        String day = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        String prefix = "JH" + s(c, "pkOrg") + day;
        long n = plans.stream().filter(o -> s(o, "planCode").startsWith(prefix)).count();
        x.addProperty("id", "PL" + String.format("%04d", ++seq));
        x.addProperty("seq", seq);
        x.addProperty("planCode", prefix + String.format("%03d", n + 1));
        x.addProperty("pkOrg", s(c, "pkOrg"));
        x.addProperty("date", now());
        x.addProperty("icheck", false);
        x.addProperty("ireject", false);
        for (String k : List.of("annex", "annex2", "annex3")) {
            if (!blank(s(p, k))) x.addProperty(k, store(s(p, k), s(x, "planCode") + "-" + k));
        }
        fillPlan(x, d, c);
        plans.add(x);
        return JsonNull.INSTANCE;
    }

    private JsonElement deletePlan(JsonObject p, JsonObject org) {
        JsonObject x = planAt(s(p, "id"), org);
        if (x.has("signTime")) throw no("计划已签到，不能删除");
        x.addProperty("deleted", true);
        return JsonNull.INSTANCE;
    }

    private JsonElement saveXndwLog(JsonObject p, JsonObject org) {
        JsonObject log = p.deepCopy();
        log.addProperty("time", now());
        if (org != null) log.addProperty("server", s(org, "pkOrg"));
        xndwLogs.add(log);
        return JsonNull.INSTANCE;
    }

    /** A live plan by id; an org server only knows its own plans. */
    private JsonObject planAt(String id, JsonObject org) {
        return plans.stream().filter(x -> !b(x, "deleted") && s(x, "id").equals(id)
                && (org == null || s(org, "pkOrg").equals(s(x, "pkOrg")))).findFirst()
                .orElseThrow(() -> no("计划不存在"));
    }

    private void fillPlan(JsonObject x, JsonObject d, JsonObject c) {
        putIfAbsent(x, "driverName", s(d, "dataName"));
        for (String k : List.of("idNumber", "plateNumber", "carrName")) putIfAbsent(x, k, s(d, k));
        putIfAbsent(x, "orgUrl", s(c, "serverUrl"));
        for (String k : List.of("latitude", "longitude")) putIfAbsent(x, k, s(c, k));
        putIfAbsent(x, "range", s(c, "radius"));
    }

    // ---------------------------------------------------------------- weigh slips

    private JsonElement weighSlips(JsonObject p) {
        String de = s(p, "deCompanyName"), re = s(p, "reCompanyName"), inv = s(p, "invName");
        String from = s(p, "startTime"), to = s(p, "endTime");
        List<JsonObject> hits = slips.stream()
                .filter(w -> s(w, "mobile").equals(s(p, "mobile")))
                .filter(w -> blank(de) || s(w, "deCompanyName").contains(de))
                .filter(w -> blank(re) || s(w, "reCompanyName").contains(re))
                .filter(w -> blank(inv) || s(w, "invName").contains(inv))
                .filter(w -> blank(from) || weighTime(w).compareTo(from) >= 0)
                .filter(w -> blank(to) || weighTime(w).compareTo(to) <= 0)
                .sorted(Comparator.comparing(AppApi::weighTime).reversed()).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        double total = 0;
        for (JsonObject w : hits) {
            list.add(pick(w, POUND_FIELDS));
            Double q = num(s(w, "suttle"));
            total += q == null ? 0 : q;
        }
        JsonObject page = new JsonObject();
        page.addProperty("num", String.valueOf(hits.size()));
        page.addProperty("weigh", String.format("%.2f", total));
        page.add("list", list);
        return page;
    }

    private static String weighTime(JsonObject w) {
        return w.has("weigh02") ? s(w, "weigh02") : s(w, "weigh01");
    }

    private JsonElement poundImg(JsonObject p) {
        JsonObject w = slip(s(p, "poundNo"));
        return w == null || blank(s(w, "poundImg")) ? JsonNull.INSTANCE : w.get("poundImg");
    }

    JsonObject slip(String weighNo) {
        return slips.stream().filter(w -> s(w, "weighNo").equals(weighNo)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- companies, lists, messages

    private JsonElement findOrg(JsonObject p) {
        JsonObject c = s(p, "pkOrg") != null ? company(s(p, "pkOrg"))
                : companies.stream().filter(o -> s(o, "orgName").equals(s(p, "orgName"))).findFirst().orElse(null);
        // An org it has no server address for is answered with no data, as the app expects.
        return c == null ? JsonNull.INSTANCE : c.get("serverUrl");
    }

    private JsonElement companyList(JsonObject p) {
        String search = s(p, "search"), code = s(p, "orgCode");
        JsonArray a = new JsonArray();
        for (JsonObject c : companies) {
            if ((blank(search) || s(c, "orgName").contains(search)) && (blank(code) || code.equals(s(c, "pkOrg")))) {
                JsonObject r = pick(c, List.of("pkOrg", "orgName", "serverUrl"));
                r.addProperty("id", s(c, "pkOrg"));
                r.addProperty("name", s(c, "orgName"));
                a.add(r);
            }
        }
        return a;
    }

    /** Carriers, or an org's customers or vendors (every org's when no orgCode is sent), by name. */
    private JsonElement select(List<JsonObject> from, JsonObject p, boolean perOrg) {
        String search = s(p, "search"), code = s(p, "orgCode");
        JsonArray a = new JsonArray();
        for (JsonObject o : from) {
            if ((blank(search) || s(o, "name").contains(search)) && (!perOrg || blank(code) || inOrg(o, code))) {
                JsonObject r = pick(o, List.of("id", "name"));
                if (perOrg && !blank(code)) r.addProperty("pkOrg", code);
                a.add(r);
            }
        }
        return a;
    }

    private JsonElement materialList(JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : (JsonArray) select(materials, p, true)) {
            JsonObject r = e.getAsJsonObject();
            JsonObject m = find(materials, s(r, "id"), null);
            r.addProperty("invId", s(m, "id"));
            r.addProperty("invCode", s(m, "invCode"));
            r.addProperty("invName", s(m, "name"));
            a.add(r);
        }
        return a;
    }

    private JsonElement newestVersion(JsonObject p) {
        for (int i = versions.size() - 1; i >= 0; i--) {
            if (versions.get(i).get("appName").getAsString().equals(s(p, "appName"))) {
                return pick(versions.get(i), List.of("appCode", "id", "appFileId", "remark"));
            }
        }
        return JsonNull.INSTANCE;
    }

    JsonObject version(String id) {
        return versions.stream().filter(v -> s(v, "id").equals(id)).findFirst().orElse(null);
    }

    private JsonElement noticeCompanies() {
        JsonArray a = new JsonArray();
        for (JsonObject c : companies) {
            if (messages.stream().anyMatch(m -> "NOTICE".equals(s(m, "type")) && s(c, "pkOrg").equals(s(m, "pkOrg")))) {
                a.add(pick(c, List.of("pkOrg", "orgName")));
            }
        }
        return a;
    }

    private JsonElement notices(JsonObject p) {
        JsonArray a = new JsonArray();
        messages.stream().filter(m -> "NOTICE".equals(s(m, "type")) && s(m, "pkOrg").equals(s(p, "pkOrg")))
                .sorted(Comparator.comparing((JsonObject m) -> s(m, "createDate")).reversed())
                .forEach(m -> a.add(notice(m)));
        return a;
    }

    private JsonElement inDoorMsg(JsonObject p) {
        return messages.stream().filter(m -> "INDOOR".equals(s(m, "type")) && s(m, "pkOrg").equals(s(p, "pkOrg")))
                .findFirst().<JsonElement>map(this::notice).orElse(JsonNull.INSTANCE);
    }

    private JsonObject notice(JsonObject m) {
        JsonObject r = pick(m, List.of("pkOrg", "messageTitle", "messageInfo", "createDate"));
        putIfAbsent(r, "orgName", s(company(s(m, "pkOrg")), "orgName"));
        return r;
    }

    private JsonElement helpEntries(JsonObject p) {
        JsonArray a = new JsonArray();
        messages.stream().filter(m -> s(m, "type").equals(s(p, "type")))
                .forEach(m -> a.add(pick(m, List.of("messageTitle", "messageInfo"))));
        return a;
    }

    // ---------------------------------------------------------------- customer orders

    private List<JsonObject> ordersOf(String mobile, String plate) {
        return orders.stream().filter(o -> s(o, "mobile").equals(mobile) || !blank(plate) && plate.equals(s(o, "plateNumber")))
                .sorted(Comparator.comparing((JsonObject o) -> s(o, "requirementDate")).reversed())
                .collect(Collectors.toList());
    }

    private JsonArray orderList(String mobile, String plate) {
        JsonArray a = new JsonArray();
        ordersOf(mobile, plate).forEach(o -> a.add(pick(o, ORDER_FIELDS)));
        return a;
    }

    private JsonElement cusOrderSum(JsonObject p) {
        long n = ordersOf(s(p, "mobile"), s(p, "plateNumber")).stream()
                .filter(o -> "PLACED".equals(s(o, "cusOrderStatus")) && !"true".equals(s(o, "iobsolete"))).count();
        return new JsonPrimitive(String.valueOf(n));
    }

    /** Accepts a placed order or revokes an accepted one, then returns the driver's orders. */
    private JsonElement receiveOrder(JsonObject p, JsonObject org) {
        String mobile = s(p, "mobile"), plate = s(p, "plateNumber");
        JsonObject o = ordersOf(mobile, plate).stream().filter(x -> s(x, "planCode").equals(s(p, "planCode"))
                && (org == null || s(org, "pkOrg").equals(s(x, "pkOrg")))).findFirst().orElseThrow(() -> no("订单不存在"));
        if ("true".equals(s(o, "iobsolete"))) throw no("订单已作废");
        String status = s(o, "cusOrderStatus");
        if ("PLACED".equals(status)) o.addProperty("cusOrderStatus", "CONFIRMED");
        else if ("CONFIRMED".equals(status)) o.addProperty("cusOrderStatus", "PLACED");
        else throw no("订单当前状态不能接单或撤销");
        return orderList(mobile, plate);
    }

    // ---------------------------------------------------------------- helpers

    /** The yard's operator action, which the stand-in has no screen for: sets a plan's queue state. */
    synchronized void setQueue(String planId, String queueStatus, String callEnd, String define15) {
        JsonObject x = planAt(planId, null);
        x.addProperty("queueStatus", queueStatus);
        x.addProperty("callEnd", callEnd);
        x.addProperty("define15", define15);
    }

    JsonObject company(String pkOrg) {
        return companies.stream().filter(c -> s(c, "pkOrg").equals(pkOrg)).findFirst().orElse(null);
    }

    JsonObject companyByPrefix(String prefix) {
        return companies.stream().filter(c -> s(c, "prefix").equals(prefix)).findFirst().orElse(null);
    }

    private JsonObject driver(JsonObject p) {
        JsonObject d = drivers.get(s(p, "mobile"));
        if (d == null) throw no("该手机号未注册");
        return d;
    }

    private static JsonObject user(JsonObject d) {
        return pick(d, USER_FIELDS);
    }

    private static JsonElement planOrNull(JsonObject x) {
        return x == null ? JsonNull.INSTANCE : plan(x);
    }

    private static JsonObject plan(JsonObject x) {
        return pick(x, PLAN_FIELDS);
    }

    private static JsonObject find(List<JsonObject> from, String id, String pkOrg) {
        return from.stream().filter(o -> s(o, "id").equals(id) && (pkOrg == null || inOrg(o, pkOrg))).findFirst().orElse(null);
    }

    private static boolean inOrg(JsonObject o, String pkOrg) {
        return o.getAsJsonArray("orgs").contains(new JsonPrimitive(pkOrg));
    }

    /** Decodes a Base64 upload (line breaks allowed), keeps it and returns its URL. */
    private String store(String base64, String name) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw no("图片数据格式错误");
        }
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String key = "upload/" + name + "-" + (++fileSeq) + (png ? ".png" : ".jpg");
        files.put(key, bytes);
        return FILE_BASE + key;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject pick(JsonObject from, List<String> keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) r.add(k, from.get(k).deepCopy());
        return r;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> r = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(e -> r.add(e.getAsJsonObject()));
        return r;
    }

    private static void putIfAbsent(JsonObject o, String k, String v) {
        if (v != null && (!o.has(k) || o.get(k).isJsonNull())) o.addProperty(k, v);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean b(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private static Double num(String v) {
        try {
            return v == null ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Refusal no(String msg) {
        return new Refusal(msg, 200);
    }
}
