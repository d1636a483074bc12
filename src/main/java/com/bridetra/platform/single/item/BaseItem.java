package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * Base of the list items shown in the SDK's game lists.
 */
public class BaseItem implements Serializable {
}
