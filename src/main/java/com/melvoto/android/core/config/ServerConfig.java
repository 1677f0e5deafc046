/*
 * Lists the base-URL keys, one constant per kind of server address.
 */
package com.melvoto.android.core.config;

public enum ServerConfig {
    ContentPagesBaseUrl,
    ImageBaseUrl,
    VideoBaseUrl,
    AudioBaseUrl,
    StaticImageBaseUrl,
    ConfigBaseUrl,
    ESBaseUrl
}
