/*
 * Stand-in for the handwriting OCR service (not to be had here): POST
 * /rest/2.0/ocr/v1/handwriting?access_token=... with the form field image (the picture, base64)
 * reads the picture with Debian's tesseract (chi_sim+eng) and answers
 * {"words_result":[{"words":...}],"words_result_num":n}, one entry a text line. No access token,
 * or a picture tesseract can't read, gets {"error_code":...,"error_msg":...}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class OcrHandlers {
    public static final String HANDWRITING = "/rest/2.0/ocr/v1/handwriting";

    public static void register(HttpServer server) {
        server.createContext(HANDWRITING, ex -> {
            String token = field(ex.getRequestURI().getRawQuery(), "access_token");
            String image = field(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "image");
            String reply;
            // Any non-empty token is accepted here, unlike the real service, which checks that the
            // token is valid and answers a made-up or expired one with this same error.
            if (token == null || token.isEmpty()) {
                reply = error(110, "Access token invalid or no longer valid");
            } else {
                File f = File.createTempFile("handwriting", ".img");
                try {
                    Files.write(f.toPath(), Base64.getMimeDecoder().decode(image == null ? "" : image));
                    reply = recognise(f);
                } catch (IllegalArgumentException e) {
                    reply = null;
                } finally {
                    f.delete();
                }
                if (reply == null) {
                    reply = error(216201, "image format error");
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** The text lines tesseract reads in the picture, as the OCR reply; null when it can't. */
    public static String recognise(File picture) {
        try {
            Process p = new ProcessBuilder("tesseract", picture.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                return null;
            }
            JSONArray words = new JSONArray();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    JSONObject word = new JSONObject();
                    word.put("words", line.trim());
                    words.add(word);
                }
            }
            // The reply carries no log_id field, unlike the real service, whose replies include
            // one.
            JSONObject reply = new JSONObject();
            reply.put("words_result", words);
            reply.put("words_result_num", words.size());
            return reply.toJSONString();
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static String field(String form, String name) {
        for (String pair : (form == null ? "" : form).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String error(int code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("error_code", code);
        reply.put("error_msg", msg);
        return reply.toJSONString();
    }
}
