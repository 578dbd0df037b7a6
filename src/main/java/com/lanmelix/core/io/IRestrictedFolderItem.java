package com.lanmelix.core.io;

import java.io.Serializable;

/**
 * An item which we want to manipulate using the {@link IRestrictedFolder} interface.
 *
 */
public interface IRestrictedFolderItem extends Serializable {

	public long getItemTimestamp();

	boolean isValid();

}
