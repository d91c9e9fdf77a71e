/*
 * Calls the shared test Kokos over HTTP to check fun answers in both formats, the entity listing,
 * and the 401 and 404 refusals.
 */
package com.telbetix.kokos;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestApiTest {

    /**
     * Asserts 200 before parsing, with the body as the failure message, so the server's error text
     * shows up when the test fails.
     */
    private static JsonNode json(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return ObjectMapperWrapper.getMapper().readTree(response.body());
    }

    @Test
    void answersAFunInBothFormats() throws Exception {
        JsonNode full = json(TestKokos.fun("KS_194_04B/LST.GPE", "EXB", ""));
        assertEquals("Envirorment", full.get("columns").get(6).get("title").asText());
        assertTrue(full.get("rows").isArray());
        // Without the telbetix-json Accept header, the rows come back under data instead of rows.
        JsonNode core = json(TestKokos.call("POST", "/v3/fun/KS_194_04B/LST.GPE", "{\"component\":\"EXB\"}"));
        assertTrue(core.get("data").isArray());
    }

    @Test
    void listsEntities() throws Exception {
        assertTrue(json(TestKokos.call("GET", "/v3/entity/KS_194_04A", null)).isArray());
    }

    @Test
    void refusesCallsWithoutAuthAndUnknownServices() throws Exception {
        // Naming X-Data-Auth with a null value stops TestKokos.call from adding the default and
        // leaves the header out, so the call is unauthenticated.
        assertEquals(401, TestKokos.call("POST", "/v3/fun/KS_194_04B/LST.GPE", null, "X-Data-Auth", null).statusCode());
        HttpResponse<String> unknown = TestKokos.fun("KS_NONE/GET", "EXB", "");
        assertEquals(404, unknown.statusCode());
        assertEquals("Service KS_NONE not found", unknown.body());
    }
}
