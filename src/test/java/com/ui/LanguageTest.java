package com.ui;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;

import org.junit.ClassRule;
import org.junit.Test;

public class LanguageTest {
    @ClassRule
    public static final GdxTestSupport gdx = new GdxTestSupport(TestApp::new);
    final TestApp app = (TestApp) gdx.app;

    @Test
    public void tablesLoadTextsFallBackAndAChangedLanguageIsSavedAndHeard() {
        GameApp.UiTextEntry title = app.uiTexts.get("ui://main").get("title");
        assertEquals("Hi 2", title.properties.get("fr"));
        assertEquals(1, title.mode);
        assertEquals("OK 3", title.variants.get(3).properties.get("en"));

        int[] heard = new int[1];
        app.languageListeners.add(delta -> heard[0]++);
        gdx.run(() -> app.setLanguage("fr"));
        gdx.run(() -> app.setLanguage("fr"));
        assertEquals(1, heard[0]);
        assertEquals("fr", gdx.call(() -> Gdx.app.getPreferences("CommonSetting").getString("languageCode")));

        assertEquals("OK 2", app.getCommonText("ok"));
        assertEquals("? 2", app.getCommonText("missing"));
        gdx.run(() -> app.setLanguage("de"));
        assertEquals("", app.getCommonText("ok"));

        UiNode node = gdx.call(() -> new UiNode("test/main"));
        gdx.run(() -> node.applyLanguage("fr"));
        assertEquals("Hi 2", ((Label) node.findNode("btn", "title")).text);
    }
}
