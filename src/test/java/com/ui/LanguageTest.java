/*
 * Exercises localisation in the app. It checks the text tables loaded at setup, and that
 * setLanguage notifies listeners and saves the code under CommonSetting only on a real change. It
 * also checks getCommonText answers for known and unknown keys, and that applyLanguage sets a
 * loaded UiNode's label text.
 */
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
        GameApp.UiTextEntry caption = app.uiTexts.get("ui://settings").get("caption");
        assertEquals("Paramètres", caption.properties.get("fr"));

        int[] heard = new int[1];
        app.languageListeners.add(delta -> heard[0]++);
        gdx.run(() -> app.setLanguage("fr"));
        gdx.run(() -> app.setLanguage("fr"));
        // The second call with the same code does not notify, so listeners hear only actual
        // changes.
        assertEquals(1, heard[0]);
        assertEquals("fr", gdx.call(() -> Gdx.app.getPreferences("CommonSetting").getString("languageCode")));

        assertEquals("Rien à annuler", app.getCommonText("BlockHistoryEmpty"));
        // An unknown key answers an empty string, not null and not the key itself.
        assertEquals("", app.getCommonText("missing"));
        gdx.run(() -> app.setLanguage("de"));
        assertEquals("Nichts zum Rückgängigmachen", app.getCommonText("BlockHistoryEmpty"));

        UiNode node = gdx.call(() -> new UiNode("main/界面组件/stage_finish"));
        gdx.run(() -> node.applyLanguage("fr"));
        assertEquals("Niveau {var} terminé !", ((Label) node.findNode("caption")).text);
    }
}
