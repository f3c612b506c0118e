/*
 * Checks that the two envelope types read the same JSON with different success codes: ApiResult
 * takes code 0 as success and 200 as failure, and ZhiZaoApiResult does the reverse.
 */
package com.galdarix.smart.manufacture.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdarix.smart.manufacture.entity.ApiResult;
import com.google.gson.Gson;

import org.junit.Test;

public class EnvelopeTest {
    private final Gson gson = new Gson();

    @Test
    public void workbenchSucceedsOnCodeZeroManufacturingOnCode200() {
        assertTrue(gson.fromJson("{\"code\":0,\"msg\":\"成功\"}", ApiResult.class).isSuccess());
        assertFalse(gson.fromJson("{\"code\":200,\"msg\":\"成功\"}", ApiResult.class).isSuccess());
        assertTrue(gson.fromJson("{\"code\":200,\"msg\":\"成功\"}", ZhiZaoApiResult.class).isSuccess());
        assertFalse(gson.fromJson("{\"code\":0,\"msg\":\"成功\"}", ZhiZaoApiResult.class).isSuccess());
    }
}
