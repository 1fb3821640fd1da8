/*
 * Checks that Gson maps canned reply files onto the result beans, and that a ScenePostBean
 * serializes with the JSON keys expected. reply reads a file from stubs/data as UTF-8 and wraps it
 * in a success envelope. The single test parses three such replies into AdConfigResult,
 * NormalDressResult and CardResult, then builds a scene post and reads it back as a JsonObject.
 */
package com.belribex.prettygirls.entity;

import com.belribex.prettygirls.room.entity.ScenePostBean;
import com.belribex.prettygirls.room.entity.SceneTextPostBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The beans no built code reads yet, parsed with Gson from the stand-in's replies (and the scene post written).
 */
public class ReplyBeansTest {
    /** The stand-in's answer to an endpoint with this data file: {"code":"0","msg":"ok","data":...}. */
    private static String reply(String dataFile) throws Exception {
        // The path is relative to the working directory the tests run in. A missing file makes
        // readAllBytes throw, which fails the test.
        String data = new String(Files.readAllBytes(new File("stubs/data", dataFile).toPath()), StandardCharsets.UTF_8);
        // The file's content is spliced in raw, so it must be valid JSON on its own for the
        // envelope to parse.
        return "{\"code\":\"0\",\"msg\":\"ok\",\"data\":" + data + "}";
    }

    @Test
    public void repliesParseIntoTheirBeansAndAScenePostKeepsItsKeys() throws Exception {
        Gson gson = new Gson();

        AdConfigResult.AdConfigData.AdConfig ads = gson.fromJson(reply("adConfig.json"), AdConfigResult.class)
                .getData().getAdConfig();
        assertEquals("launch_01", ads.getLaunch().getAdId());
        assertEquals("0", ads.getQuitApp().getIsShow());
        assertEquals("https://stats.example/tj.php", ads.getTjUrl());
        // Gson leaves a field null when the reply gives it no value, and gifBox is expected to be
        // such a field.
        assertNull(ads.getGifBox());

        NormalDressResult dress = gson.fromJson(reply("normalDress.json"), NormalDressResult.class);
        assertEquals("ok", dress.getMsg());
        assertEquals("1", dress.getData().getBodyDetail().getCategoryId());
        assertEquals("1915", dress.getData().getDefaultDressupList().get(0).getDressupId());
        // Index 2 checks that list order is kept from the JSON array, and that the layer index
        // compares equal to a string.
        assertEquals("15", dress.getData().getDefaultDressupList().get(2).getLayerIndex());
        assertEquals("1", dress.getData().getFixedDressupList().get(0).getType());

        CardResult cards = gson.fromJson(reply("cardSeats.json"), CardResult.class);
        assertEquals("4", cards.getData().getHome().get(0).getJumpType());
        // The store list must come back non-null and empty, or isEmpty would throw.
        assertTrue(cards.getData().getStore().isEmpty());
        assertEquals("5", cards.getData().getLottery().get(0).getJumpContent());

        JsonObject post = gson.toJsonTree(new ScenePostBean(
                Collections.singletonList(new DressSaveJsonBean("1", "1915")),
                Collections.singletonList(new SceneTextPostBean("9001", "Hello!")))).getAsJsonObject();
        // Reading through the tree checks the serialized key names listDress, dressupId, listText
        // and text, rather than the getters.
        assertEquals("1915", post.getAsJsonArray("listDress").get(0).getAsJsonObject().get("dressupId").getAsString());
        assertEquals("Hello!", post.getAsJsonArray("listText").get(0).getAsJsonObject().get("text").getAsString());
    }
}
