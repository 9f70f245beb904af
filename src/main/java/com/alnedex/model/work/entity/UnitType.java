/*
 * Holds a unit type's code and its name as two strings, with plain getters and setters and no
 * checks.
 */
package com.alnedex.model.work.entity;

public class UnitType {

    private String unitTypeCode;
    private String unitTypeName;

    public String getUnitTypeCode() {
        return unitTypeCode;
    }

    public void setUnitTypeCode(String unitTypeCode) {
        this.unitTypeCode = unitTypeCode;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }
}
