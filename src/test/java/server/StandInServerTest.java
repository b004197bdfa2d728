package server;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The stand-in server's own rules that the register and withdraw jobs rest on. */
public class StandInServerTest {

	static String base;

	@BeforeClass
	public static void start() throws IOException {
		base = StandInServer.start(0, StandInServer.SEED);
	}

	@AfterClass
	public static void stop() {
		StandInServer.stop();
	}

	static JSONObject post(String cmd, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/service/web/" + cmd + ".php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void registeringNeedsTheCodeSentToThatMobile() throws IOException {
		post("user/verify_code_request", "{\"name\":\"13612345678\",\"temp_id\":1,\"msg_type\":1}");
		String code = StandInServer.code("13612345678");
		String wrong = code.equals("123456") ? "654321" : "123456";
		assertEquals(40015, post("user/register", "{\"mobile\":\"13612345678\",\"verify_code\":" + wrong + "}").getIntValue("errcode"));
		assertEquals(0, post("user/register", "{\"mobile\":\"13612345678\",\"verify_code\":" + code + "}").getIntValue("errcode"));
		assertEquals(40101, post("user/verify_code_request", "{\"name\":\"13612345678\",\"temp_id\":1}").getIntValue("errcode"));
	}

	@Test
	public void aWithdrawalAboveTheBalanceIsRefused() throws IOException {
		String token = post("user/login", "{\"mobile\":\"13800000001\"}").getJSONObject("response").getString("token");
		String auth = "{\"token\":\"" + token + "\",";
		int card = post("user/add_savings_card", auth + "\"card_number\":\"6222020200112233445\",\"card_name\":\"王明\"}")
				.getJSONObject("response").getIntValue("account_id");
		assertEquals(40004, post("order/get_the_cash", auth + "\"account_id\":" + card + ",\"price\":600}").getIntValue("errcode"));
		assertEquals(0, post("order/get_the_cash", auth + "\"account_id\":" + card + ",\"price\":300}").getIntValue("errcode"));
		assertEquals("200.00", post("order/get_myincome_list", auth + "\"action_id\":2}").getJSONObject("response").getString("balance"));
	}
}
