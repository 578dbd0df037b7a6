package com.lanmelix;

import java.util.List;

/**
 * A list of installed applications.
 */
interface IAppInfoList extends List<IAppInfo> {
}
