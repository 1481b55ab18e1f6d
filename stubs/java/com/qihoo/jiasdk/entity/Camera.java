// Stand-in for Camera of the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served by any registry): the camera handed over in an intent extra.
package com.qihoo.jiasdk.entity;

import java.io.Serializable;

public class Camera implements Serializable {

	private static final long serialVersionUID = 1L;
}
