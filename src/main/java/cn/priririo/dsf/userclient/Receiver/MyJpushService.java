/*
 * Subclasses the JPush JCommonService and adds no behaviour of its own.
 */
package cn.priririo.dsf.userclient.Receiver;

import cn.jpush.android.service.JCommonService;

public class MyJpushService extends JCommonService {}
