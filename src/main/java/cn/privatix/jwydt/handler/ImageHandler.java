/*
 * Empty Handler subtype that adds no behavior of its own.
 */
package cn.privatix.jwydt.handler;

import android.os.Handler;

public class ImageHandler extends Handler {
}
