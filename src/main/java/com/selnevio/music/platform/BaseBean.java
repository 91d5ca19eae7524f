package com.selnevio.music.platform;

import java.io.Serializable;

/**
 * Base of the platforms' JSON beans and of Song; carries no fields, so Gson maps only the
 * subclasses' own.
 */
public class BaseBean implements Serializable {
}
