package com.gartazo.cue.service;

import com.igexin.sdk.PushService;

/**
 * The service that hosts the Getui push connection.
 */
public class DemoPushService extends PushService {
}
