package com.fentalor.stock.module.push.api.bean;

/** The push service configuration read from the app's assets (parsed by Gson). */
public class GoogleServiceConfig {
}
