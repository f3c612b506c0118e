/*
 * The ad server of the ads module (com.mpaas.cdp), in the backend stand-in: its init and
 * query-by-space-codes operations, both on the mobile gateway's JSON path (/mcdp/gateway/init|query,
 * a SpaceQueryReq in, a SpaceQueryResp out) and on its RPC path (/mcdp/rpc/mcdp.space.init|query,
 * the module's PB messages). The spaces are those under "ads" in backend-data.json; init answers
 * all of them, a query those of the codes asked for. Each answer carries an expiry an hour ahead
 * (reqRpcTime) and absolute URLs for the media under /files/. Every request is kept for a run to
 * read.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mcdp.biz.rpc.model.pb.EntryPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceInfoPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceObjectBehaviorInfoPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceObjectInfoPBPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryReqPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryRespPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceRuleInfoPBPB;
import com.mpaas.cdp.pb.SpaceLocalRulePb;
import com.mpaas.cdp.pb.SpaceLocationPb;
import com.mpaas.cdp.pb.SpaceMultiStylePb;
import com.mpaas.cdp.pb.SpaceObjectBehaviorPb;
import com.mpaas.cdp.pb.SpaceObjectTypePb;
import com.squareup.wire.Message;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdRoutes {

    private static final long EXPIRY_MS = 60 * 60 * 1000;

    private final JSONArray spaces;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    AdRoutes(Path dataFile) throws IOException {
        spaces = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getJSONArray("ads");
    }

    /** The requests received, in order, each as {path, request: the SpaceQueryReq's JSON}. */
    public List<JSONObject> requests() {
        return requests;
    }

    /** Answers the call if it is the ad server's; false leaves it to the other routes. */
    boolean handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean rpc = path.startsWith("/mcdp/rpc/");
        if (!exchange.getRequestMethod().equals("POST") || !(rpc || path.startsWith("/mcdp/gateway/"))) {
            return false;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JSONObject request = rpc ? (JSONObject) JSON.toJSON(Message.parseFrom(body, SpaceQueryReqPB.class))
                : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        JSONObject record = new JSONObject();
        record.put("path", path);
        record.put("request", request);
        requests.add(record);

        boolean init = path.endsWith("init");
        List<String> codes = init ? null : request.getJSONArray("spaceCodeList").toJavaList(String.class);
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JSONArray answered = new JSONArray();
        for (int i = 0; i < spaces.size(); i++) {
            JSONObject space = (JSONObject) JSON.parse(spaces.getJSONObject(i).toJSONString().replace("\"/files/", "\"" + host + "/files/"));
            if (init || codes.contains(space.getString("spaceCode"))) {
                space.put("reqRpcTime", System.currentTimeMillis() + EXPIRY_MS);
                answered.add(space);
            }
        }
        byte[] answer;
        if (rpc) {
            SpaceQueryRespPB resp = new SpaceQueryRespPB();
            resp.resultCode = "0";
            resp.spaceInfoList = new ArrayList<>();
            for (int i = 0; i < answered.size(); i++) {
                resp.spaceInfoList.add(space(answered.getJSONObject(i)));
            }
            answer = resp.toByteArray();
        } else {
            JSONObject resp = new JSONObject();
            resp.put("resultCode", "0");
            resp.put("spaceInfoList", answered);
            answer = resp.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        BackendServer.send(exchange, 200, rpc ? "application/protobuf" : "application/json; charset=utf-8", answer);
        return true;
    }

    private static SpaceInfoPBPB space(JSONObject json) {
        SpaceInfoPBPB pb = new SpaceInfoPBPB();
        pb.zoneCode = json.getString("spaceCode");
        pb.androidViewId = json.getString("androidViewId");
        pb.h5ViewId = json.getString("h5ViewId");
        pb.rotationTime = json.getIntValue("rotationTime");
        pb.width = json.getIntValue("width");
        pb.height = json.getIntValue("height");
        pb.displayMaxCount = json.getIntValue("displayMaxCount");
        pb.location = json.containsKey("location") ? SpaceLocationPb.valueOf(json.getString("location")) : null;
        pb.multiStyle = json.containsKey("multiStyle") ? SpaceMultiStylePb.valueOf(json.getString("multiStyle")) : null;
        pb.reqRpcTime = json.getLongValue("reqRpcTime");
        pb.extInfo = entries(json.getJSONObject("extInfo"));
        pb.localRuleList = new ArrayList<>();
        JSONArray rules = json.getJSONArray("localRuleList");
        for (int i = 0; rules != null && i < rules.size(); i++) {
            SpaceRuleInfoPBPB rule = new SpaceRuleInfoPBPB();
            rule.ruleType = SpaceLocalRulePb.valueOf(rules.getJSONObject(i).getString("ruleType"));
            rule.extInfo = entries(rules.getJSONObject(i).getJSONObject("extInfo"));
            pb.localRuleList.add(rule);
        }
        pb.spaceObjectList = new ArrayList<>();
        JSONArray objects = json.getJSONArray("spaceObjectList");
        for (int i = 0; objects != null && i < objects.size(); i++) {
            pb.spaceObjectList.add(object(objects.getJSONObject(i)));
        }
        return pb;
    }

    private static SpaceObjectInfoPBPB object(JSONObject json) {
        SpaceObjectInfoPBPB pb = new SpaceObjectInfoPBPB();
        pb.objectId = json.getString("objectId");
        pb.content = json.getString("content");
        pb.actionUrl = json.getString("actionUrl");
        pb.hrefUrl = json.getString("hrefUrl");
        pb.gmtStart = json.getLongValue("gmtStart");
        pb.gmtEnd = json.getLongValue("gmtEnd");
        pb.priority = json.getIntValue("priority");
        pb.contentType = SpaceObjectTypePb.valueOf(json.getString("contentType"));
        pb.contentHeight = json.getInteger("contentHeight");
        pb.crontabList = json.containsKey("crontabList") ? json.getJSONArray("crontabList").toJavaList(String.class) : null;
        pb.clientMinVersion = json.getString("clientMinVersion");
        pb.clientMaxVersion = json.getString("clientMaxVersion");
        pb.bizExtInfo = entries(json.getJSONObject("bizExtInfo"));
        pb.logExtInfo = entries(json.getJSONObject("logExtInfo"));
        pb.behaviors = new ArrayList<>();
        JSONArray behaviors = json.getJSONArray("behaviors");
        for (int i = 0; behaviors != null && i < behaviors.size(); i++) {
            SpaceObjectBehaviorInfoPBPB behavior = new SpaceObjectBehaviorInfoPBPB();
            behavior.behavior = SpaceObjectBehaviorPb.valueOf(behaviors.getJSONObject(i).getString("behavior"));
            behavior.showTimes = behaviors.getJSONObject(i).getInteger("showTimes");
            pb.behaviors.add(behavior);
        }
        return pb;
    }

    private static List<EntryPBPB> entries(JSONObject map) {
        List<EntryPBPB> entries = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                EntryPBPB entry = new EntryPBPB();
                entry.key = e.getKey();
                entry.value = String.valueOf(e.getValue());
                entries.add(entry);
            }
        }
        return entries;
    }
}
