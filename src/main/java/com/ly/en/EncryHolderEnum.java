package com.ly.en;

/**
 * @Description Enum for Encrypt place:PlaceHolder of request/response and Parameter No#
 */
public enum EncryHolderEnum {
    /**
     * response:body,resqeust:body
     */
    BODY,
    /**
     * Parameter No#
     */
    PARAMETER;

    @Override
    public String toString() {
        // Prints the enum class name too, e.g. BODY becomes EncryHolderEnum.BODY.
        return "EncryHolderEnum." + name();
    }
}
