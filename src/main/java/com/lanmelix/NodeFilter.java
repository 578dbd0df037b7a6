package com.lanmelix;

import java.util.List;
import java.util.Map;

interface NodeFilter<ParamType> {
    List<ActionRecord> transform(Map map, List<ActionRecord> records, String text, ParamType[] params);
}
