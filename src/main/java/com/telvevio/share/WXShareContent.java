package com.telvevio.share;

/** Share content sent through WeChat's own API. */
public class WXShareContent extends ShareContent {
}
