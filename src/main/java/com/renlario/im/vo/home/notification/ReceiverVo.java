package com.renlario.im.vo.home.notification;

import java.io.Serializable;

/**
 * A receiver of a notification.
 */
public class ReceiverVo implements Serializable {
}
