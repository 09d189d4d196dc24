/*
 * Stand-in for the Umeng update SDK's UpdateResponse (com.umeng.update), not the real one. The
 * app only keeps it and hands it back to UmengUpdateAgent.showUpdateDialog.
 */
package com.umeng.update;

public class UpdateResponse {
}
