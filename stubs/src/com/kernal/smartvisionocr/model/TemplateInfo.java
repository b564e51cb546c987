// Stand-in for Kernal SmartVision's template entry.
package com.kernal.smartvisionocr.model;

public class TemplateInfo {
    public String templateType;
}
