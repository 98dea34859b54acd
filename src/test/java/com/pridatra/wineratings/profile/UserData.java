/*
 * Creates data for the current session's user over HTTP: named wine lists with vintages added,
 * personal notes, photos, and list deletion. Every public method ends in send, which puts the
 * "custom_api_url" preference before the path and adds the current session token as a header. A
 * session token must therefore exist before any call. A non-2xx reply becomes an IOException
 * carrying the path and status code.
 */
package com.pridatra.wineratings.profile;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.service.user.SessionService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Gives the subscribed user lists, notes and photos through the wine API, with the session token
 * the app holds, for the jobs that show them rather than create them.
 */
public class UserData {

    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Two calls: the first creates the list by name, the second adds the vintages to that list,
     * addressed by the same name. For example, list("Red", 5, 7) sends
     * {"wine_vintages":[{"id":5},{"id":7}]}.
     */
    public static void list(String name, int... wineIds) throws IOException {
        post("/wine_lists.json", RequestBody.create(JSON, "{\"name\":\"" + name + "\"}"));
        StringBuilder wines = new StringBuilder();
        // A comma goes before every entry except the first, because the builder is still empty
        // only on the first pass.
        for (int id : wineIds) wines.append(wines.length() == 0 ? "" : ",").append("{\"id\":").append(id).append("}");
        // With no ids, the list is created empty and no second request is made.
        if (wineIds.length > 0) {
            post("/wine_lists/" + name + "/wine_vintage.json", RequestBody.create(JSON, "{\"wine_vintages\":[" + wines + "]}"));
        }
    }

    public static void note(int wineId) throws IOException {
        post("/personal_notes.json?note=Lovely&score=90&wine_vintage_id=" + wineId, RequestBody.create(JSON, "{}"));
    }

    /**
     * Uploads a generated PNG as the multipart form part "file", linked to the vintage by query
     * parameter.
     */
    public static void photo(int wineId) throws IOException {
        post("/images.json?name=Photo&wine_vintage_id=" + wineId, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "file", RequestBody.create(MediaType.parse("image/png"), png())).build());
    }

    public static void deleteList(int id) throws IOException {
        send("/wine_lists/" + id + ".json", "DELETE", null);
    }

    /**
     * Encodes a fresh 8x8 RGB image, all black because its pixels are never set, so the upload
     * carries a valid PNG.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void post(String path, RequestBody body) throws IOException {
        send(path, "POST", body);
    }

    private static void send(String path, String method, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url(MainApplication.getSharedPreferences().getString("custom_api_url", "") + path)
                .header("session-token", SessionService.getInstance().getToken().getString())
                .method(method, body).build();
        // Try-with-resources closes the response, and with it the body, whether or not the status
        // check throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException(path + ": " + response.code());
        }
    }
}
