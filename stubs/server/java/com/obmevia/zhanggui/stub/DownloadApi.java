// Stand-in for the app's download server: the APK files that DownloadService fetches.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * /download/NAME serves the file NAME of the seed's downloads: a zip (an APK's container) of a
 * manifest naming the package and app_info's lastest_version, and a body of the given size.
 */
public class DownloadApi {
	static void register(Router router) {
		router.add("GET", "/download/([^/]+)", DownloadApi::file);
	}

	static void file(Call call) throws IOException {
		JsonObject downloads = call.store.object("downloads");
		String name = call.group(1);
		if (name.equals("about") || !downloads.has(name)) {
			call.error(404, "没有这个文件: " + name);
			return;
		}
		call.sendBytes("application/vnd.android.package-archive", apk(call.store, downloads.getAsJsonObject(name)));
	}

	static byte[] apk(Store store, JsonObject file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			String manifest = "package=" + file.get("package").getAsString() + "\nversionCode="
					+ store.object("app_info").get("lastest_version").getAsString() + "\n";
			zip.write(manifest.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] body = new byte[file.get("size").getAsInt()];
			for (int i = 0; i < body.length; i++) {
				body[i] = (byte) (i * 31 + 7);
			}
			zip.write(body);
		}
		return out.toByteArray();
	}
}
