/*
 * Robolectric unit tests of rules in the data layer: the daily shake count kept in default shared
 * preferences, and reading benefit tickets and accounts from JSON, where missing or empty required
 * fields yield null. Unlike the other app tests it runs under the plain Robolectric runner and
 * sends no requests.
 */
package teldemex.app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teldemex.app.background.account.Account;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.background.welfare.ShakeTimes;

/** The rules the app rests on: shakes a day, and reading tickets and accounts from JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private static final String TICKET = "{\"item_cost\":\"5\",\"item_nowprice\":\"39.9\",\"item_price\":\"59.9\","
            + "\"product_id\":\"7\",\"item_platform\":\"2\",\"benefit_type\":\"1\",\"item_url\":\"http://a/b\\n\","
            + "\"is_shelves\":\"1\",\"item_cashback\":\"5\",\"item_name\":\"n\",\"item_shop_name\":\"s\","
            + "\"item_id\":\"i\",\"item_pic\":\"l.png\",\"item_small_pic\":\"s.png\"";

    @Test
    public void tenShakesADayCountingDownToZeroAndBackOnANewDate() {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh application starts with 10 shakes. Twelve decrements then show the count stops
        // at 0 and never goes below it.
        assertEquals(10, ShakeTimes.getShakeTimes(app));
        for (int i = 0; i < 12; i++) {
            ShakeTimes.decreaseShakeTimes(app);
        }
        assertEquals(0, ShakeTimes.getShakeTimes(app));
        // Storing an old date under the date key makes the next read treat today as a new day and
        // give back 10.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(GlobalContent.SP_KEY_DATE, "2000-01-01").commit();
        assertEquals(10, ShakeTimes.getShakeTimes(app));
    }

    @Test
    public void aTicketReadsItsTypesAndOptionalFields() throws Exception {
        BenefitTicket plain = BenefitTicket.getTicketFromJson(new JSONObject(TICKET + "}"));
        // When benefits_id and cashback_id are absent from the JSON, both fields default to 0.
        assertEquals(0, plain.benefitsId);
        assertEquals(0, plain.cashbackId);
        assertEquals(39.9f, plain.priceNow, 0.001f);
        assertEquals(2, plain.platform);
        assertEquals("http://a/b", plain.url);

        BenefitTicket held = BenefitTicket.getTicketFromJson(new JSONObject(TICKET
                + ",\"benefits_id\":\"12\",\"state\":\"1\",\"cashback_id\":\"3\"}"));
        assertEquals(12, held.benefitsId);
        assertEquals(1, held.state);
        assertEquals(3, held.cashbackId);

        // A ticket missing its required fields, or one whose item_cost is an empty string, parses
        // to null instead of throwing.
        assertNull(BenefitTicket.getTicketFromJson(new JSONObject("{\"item_cost\":\"5\"}")));
        assertNull(BenefitTicket.getTicketFromJson(new JSONObject(TICKET.replace("\"item_cost\":\"5\"", "\"item_cost\":\"\"") + "}")));
    }

    @Test
    public void anAccountReadsItsTypeAndMissingFieldsGiveNull() throws Exception {
        String base = "{\"account_num\":\"622\",\"account_name\":\"张三\",\"account_id\":\"9\",\"account_type\":";
        assertEquals(Account.Type.Alipay, Account.getAccountFromJson(new JSONObject(base + "\"1\"}")).type);
        assertEquals(Account.Type.Credit, Account.getAccountFromJson(new JSONObject(base + "\"2\"}")).type);
        // Any account_type other than 1 or 2, here 5, maps to Unknown, while a missing field or an
        // empty type gives null.
        assertEquals(Account.Type.Unknown, Account.getAccountFromJson(new JSONObject(base + "\"5\"}")).type);
        assertNull(Account.getAccountFromJson(new JSONObject("{\"account_num\":\"622\"}")));
        assertNull(Account.getAccountFromJson(new JSONObject(base + "\"\"}")));
    }
}
