package com.miraria.mailapp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class InfraCheckTest {
  @Test public void loads() {
    assertEquals("MailApp", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    System.out.println("APP=" + RuntimeEnvironment.getApplication().getClass());
  }
}
