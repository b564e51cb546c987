// Stand-in for Kernal SmartVision's template description: the templates and, per template type, its fields.
package com.kernal.smartvisionocr.utils;

import com.kernal.smartvisionocr.model.FieldType;
import com.kernal.smartvisionocr.model.TemplateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KernalLSCXMLInformation {
    public List<TemplateInfo> template = new ArrayList<>();
    public Map<String, List<FieldType>> fieldType = new HashMap<>();
}
