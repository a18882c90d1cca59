package lorvivan.customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorvivan.activity.AboutActivity;
import lorvivan.activity.MainActivity;
import lorvivan.model.Handshake;

import static lorvivan.TestSupport.next;
import static org.junit.Assert.assertNotNull;

/** C18: the drawer's about and rules rows show the handshake's texts. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutAndRulesRowsShowTheHandshakeTexts() {
        MainActivity home = HomeTest.home();
        Handshake information = Home.handshake().getInformation();
        Home.tap(home.getWindow().getDecorView(), "درباره ما");
        AboutActivity about = (AboutActivity) next();
        assertNotNull(Customer.text(about, information.getAbout()));
        Home.tap(home.getWindow().getDecorView(), "قوانین و مقررات");
        AboutActivity rules = (AboutActivity) next();
        assertNotNull(Customer.text(rules, information.getRules()));
    }
}
