// Stand-in for Kernal SmartVision's template field entry.
package com.kernal.smartvisionocr.model;

public class FieldType {
    public String ocrId;
}
