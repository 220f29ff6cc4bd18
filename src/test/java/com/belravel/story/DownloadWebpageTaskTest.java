package com.belravel.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

public class DownloadWebpageTaskTest extends AppTestBase {
	private String response;

	private void post(String url, String[]... params) throws InterruptedException {
		DownloadWebpageTask task = new DownloadWebpageTask();
		task.setHandle(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				response = msg.getData().getString("RESPONSE");
			}
		});
		ArrayList<String[]> list = new ArrayList<String[]>();
		for (String[] p : params) list.add(p);
		task.setParams(list);
		task.execute(url);
		waitFor(() -> response != null);
	}

	@Test
	public void theFormBodyCarriesEveryPairAndTheReplyReachesTheHandler() throws Exception {
		post("http://android.appvendor.example/truyen_ngan/android_ty.php", new String[] {"type", "listtruyen"},
				new String[] {"theloai_id", "2"}, new String[] {"limit", "1"}, new String[] {"count", "1"},
				new String[] {"order", "title_a_z"}, new String[] {"max_date", ""}, new String[] {"device", "máy 1&2"});
		JSONObject reply = new JSONObject(response);
		assertEquals(2, reply.getInt("max_stories"));
		assertEquals(1, reply.getJSONArray("stories").length());
		assertEquals("Lá thư cuối", reply.getJSONArray("stories").getJSONObject(0).getString("title"));
	}

	@Test
	public void aNetworkFailureReachesTheHandlerAsText() throws Exception {
		post("http://appvendor.example/truyen_ngan/android_ty.php", new String[] {"type", "theloai"});
		assertTrue(response, response.startsWith("java.net.UnknownHostException") && response.endsWith("thành thật xin lỗi bạn."));
	}
}
