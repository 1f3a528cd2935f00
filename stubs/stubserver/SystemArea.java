// Stand-in for the app's own API server: app version, protocol texts, file upload and images.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * The current app version and the protocol documents come from the seed; uploaded files are kept
 * in the store and served back by fileId.
 */
public class SystemArea {
    public void register(ApiServer server) {
        server.route("/api/system/selectNewestNew", this::newestVersion);
        server.route("/api/system/selectProtocol", this::protocol);
        server.route("/api/system/protocolPage", this::protocolPage);
        server.routeUser("/common/batchUpload", this::upload);
        server.route("/common/getImage", this::image);
    }

    /** ?sourceId= -> the seed's current version of that app ({} when there is none). */
    private Object newestVersion(ApiServer.Req req) {
        JsonObject version = req.store.seedFind("versions", "sourceId", req.param("sourceId"));
        return ok(version == null ? new JsonObject() : version);
    }

    /** ?positionId= -> the protocol's title and content, and url, a page showing it. */
    private Object protocol(ApiServer.Req req) {
        String id = req.param("positionId");
        JsonObject protocol = req.store.seedFind("protocols", "positionId", id);
        if (protocol == null) {
            return fail("1", "暂无相关协议");
        }
        JsonObject data = protocol.deepCopy();
        data.addProperty("url", req.server.url() + "/api/system/protocolPage?positionId=" + id);
        return ok(data);
    }

    private Object protocolPage(ApiServer.Req req) {
        JsonObject protocol = req.store.seedFind("protocols", "positionId", req.param("positionId"));
        String html = protocol == null ? "<html><body></body></html>"
                : "<html><head><meta charset=\"utf-8\"><title>" + protocol.get("title").getAsString()
                + "</title></head><body>" + protocol.get("content").getAsString() + "</body></html>";
        return new ApiServer.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    /** Multipart "file" parts -> data.fileRecords [{fileId, fileName}], in the order sent. */
    private Object upload(ApiServer.Req req) {
        if (req.files.isEmpty()) {
            return fail("1", "请选择要上传的文件");
        }
        JsonArray records = new JsonArray();
        for (ApiServer.Part part : req.files) {
            String id = req.store.newId();
            req.store.files.put(id, part.bytes);
            req.store.fileTypes.put(id, part.type == null ? "application/octet-stream" : part.type);
            JsonObject record = new JsonObject();
            record.addProperty("fileId", id);
            record.addProperty("fileName", part.fileName);
            records.add(record);
        }
        JsonObject data = new JsonObject();
        data.add("fileRecords", records);
        return ok(data);
    }

    /** ?fileId= -> the uploaded bytes (width and height are ignored). */
    private Object image(ApiServer.Req req) {
        String id = req.param("fileId");
        byte[] bytes = req.store.files.get(id);
        if (bytes == null) {
            return fail("1", "文件不存在");
        }
        return new ApiServer.Raw(bytes, req.store.fileTypes.get(id));
    }
}
