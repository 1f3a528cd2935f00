// Stand-in for the app's own API server: invoices for finished service orders (the request, its
// detail, the invoice file as a PDF made from the stored invoice), plus a test-only means for the
// platform to issue a requested invoice.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.HomeArea.str;

/**
 * Invoices are Store.invoices; an order takes one invoice (its "invoiceId"), for the amount paid
 * for it: the order's actualMoney and its to-door fee when paid. A requested invoice is "1" (being
 * issued) until the platform issues it ("4"); its file is then served at invoiceUrl, a link with a
 * key of its own, as the PDF view downloads it without the user's token.
 */
public class InvoiceArea {
    private static final String FILE = "/api/user/wallet/invoiceFile";

    public void register(ApiServer s) {
        s.routeUser("/api/user/wallet/openerInvoice", this::request);
        s.routeUser("/api/user/wallet/selectInvoice", req -> {
            JsonObject invoice = req.store.invoices.get(req.param("invoiceId"));
            return invoice == null || !str(invoice, "_userId").equals(req.userId()) ? fail("1", "发票不存在") : ok(HomeArea.detail(invoice));
        });
        s.route(FILE, this::file);
    }

    /**
     * {orderId, invoiceType (1 business, 2 person), title, dutyNumber (business), email, remark,
     * content, bankName, bankCardNo, businessAddress, businessTel} -> a requested invoice for the order.
     */
    private Object request(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        if (!str(o, "status").equals("0601") && !str(o, "status").equals("0602")) {
            return fail("1", "订单未完成，暂不能开票");
        }
        if (!str(o, "invoiceId").isEmpty()) {
            return fail("1", "该订单已申请发票");
        }
        String type = req.param("invoiceType");
        if (!type.equals("1") && !type.equals("2")) {
            return fail("1", "请选择抬头类型");
        }
        if (req.param("title").trim().isEmpty()) {
            return fail("1", "请填写发票抬头");
        }
        if (type.equals("1") && req.param("dutyNumber").trim().isEmpty()) {
            return fail("1", "请填写纳税人识别号");
        }
        String id = req.store.newId();
        JsonObject invoice = new JsonObject();
        invoice.addProperty("id", id);
        invoice.addProperty("invoiceNo", "FP" + Store.time(new Date()).replaceAll("\\D", "") + id);
        invoice.addProperty("invoiceType", type);
        for (String key : new String[]{"title", "dutyNumber", "email", "remark", "content", "bankName", "bankCardNo",
                "businessAddress", "businessTel"}) {
            invoice.addProperty(key, req.param(key).trim());
        }
        JsonArray orders = new JsonArray();
        orders.add(str(o, "id"));
        invoice.add("orderIds", orders);
        BigDecimal fee = str(o, "visitPayStatus").equals("1") ? new BigDecimal(str(o, "visitFee")) : BigDecimal.ZERO;
        invoice.addProperty("amount", PayArea.money(new BigDecimal(str(o, "actualMoney")).add(fee)));
        invoice.addProperty("status", "1");
        invoice.addProperty("createDate", Store.time(new Date()));
        invoice.addProperty("invoiceUrl", "");
        invoice.addProperty("_userId", req.userId());
        invoice.addProperty("_key", UUID.randomUUID().toString().replace("-", ""));
        req.store.invoices.put(id, invoice);
        o.addProperty("invoiceId", id);
        return ok(null);
    }

    /** ?key= -> the issued invoice's file. */
    private Object file(ApiServer.Req req) {
        for (JsonObject invoice : req.store.invoices.values()) {
            if (str(invoice, "_key").equals(req.param("key")) && str(invoice, "status").equals("4")) {
                return new ApiServer.Raw(pdf(invoice), "application/pdf");
            }
        }
        return fail("1", "发票不存在");
    }

    // ---- the platform, played by tests ----

    /** Test-only: the platform issues a requested invoice; its file can then be had at its invoiceUrl. */
    public static void issue(ApiServer s, String invoiceId) {
        synchronized (s.store()) {
            JsonObject invoice = s.store().invoices.get(invoiceId);
            invoice.addProperty("status", "4");
            invoice.addProperty("invoiceUrl", s.url() + FILE + "?key=" + str(invoice, "_key"));
        }
    }

    /** A one-page PDF naming the invoice's number, title, tax number and amount (Adobe's built-in Chinese font, so nothing is embedded). */
    static byte[] pdf(JsonObject invoice) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 770 Td 20 TL");
        for (String line : new String[]{"电子发票", "发票号码：" + str(invoice, "invoiceNo"), "发票抬头：" + str(invoice, "title"),
                "纳税人识别号：" + str(invoice, "dutyNumber"), "项目：" + str(invoice, "content"), "金额：￥" + str(invoice, "amount"),
                "开票日期：" + str(invoice, "createDate")}) {
            text.append(" <");
            for (byte b : line.getBytes(StandardCharsets.UTF_16BE)) {
                text.append(String.format("%02X", b));
            }
            text.append("> Tj T*");
        }
        String content = text.append(" ET").toString();
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1)"
                        + " /Supplement 2 >> /FontDescriptor 7 0 R >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0"
                        + " /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        write(out, table + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
