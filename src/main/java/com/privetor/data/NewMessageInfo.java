/*
 * Groups one message object per notification category into a single container, with one private
 * field for each category and a plain getter and setter pair for it. Every category is typed by
 * its own empty static nested subclass of BaseMessageInfo, so all categories carry the same data
 * and the distinct types only keep the slots apart at compile time. No field is initialised and no
 * method checks its argument, so a slot stays null until its setter runs, and passing null to a
 * setter empties it again. Each accessor pair touches only its own field, so they may be called in
 * any order.
 */
package com.privetor.data;

public class NewMessageInfo {
    /**
     * Each of these fields holds the one object last stored for its category; a category never
     * set, or set to null, reads back as null, so callers must check a getter's result before
     * using it.
     */
    private C2CBUYCAREVALUSER C2C_BUY_CAR_EVAL_USER;
    private C2CVHHISFAILMSGBean C2C_VH_HIS_FAIL_MSG;
    private C2CVHHISSUCCMSGBean C2C_VH_HIS_SUCC_MSG;
    private SYSTEMMSGBean SYSTEM_MSG;
    private TOPICMSGBean TOPIC_MSG;
    private PRICEMSGBean PRICE_MSG;
    private C2CMTASUCCMSGBean C2C_MTA_SUCC_MSG;
    private C2CMTAFAILMSGBean C2C_MTA_FAIL_MSG;
    private C2CFAVORCAREVALUSER C2C_FAVOR_CAR_EVAL_USER;//喜欢的车
    private USERCOUPONMSGBean USER_COUPON_MSG;
    private C2CENSALESUCCMSGBean C2C_EN_SALE_SUCC_MSG;
    private C2CGROUPCASTMSGBean C2C_GROUPCAST_MSG;//赠险
    private C2COWNBUSINESSMSGBean C2C_OWN_BUSINESS_MSG;//非车
    private C2CBUYCAREVALGROUPBean C2C_BUY_CAR_EVAL_GROUP;//群订阅
    private C2CINSFAILMSGBean C2C_INS_FAIL_MSG;
    private C2CINSSUCCMSGBean C2C_INS_SUCC_MSG;
    /**
     * The comment and topic reply, praise and reject slots drop the C2C prefix from their field
     * names while their types keep it, so searching by field name and by type name needs different
     * spellings.
     */
    private C2CCOMMENTREPLYBean COMMENT_REPLY;
    private C2CCOMMENTPRAISEBean COMMENT_PRAISE;
    private C2CNEWILLEGALMSGBean C2C_NEW_ILLEGAL_MSG;
    private C2CLOTTERYRESULTBean C2C_LOTTERY_RESULT;
    private C2CTOPICREJECTBean TOPIC_REJECT;
    private C2CTOPICPRAISEBean TOPIC_PRAISE;
    private C2CTOPICREPLYBean TOPIC_REPLY;
    /**
     * Returns the stored reference itself, not a copy, so changes made through the returned object
     * are seen by every holder of this container.
     */
    public C2CTOPICREPLYBean getTOPIC_REPLY() {
        return TOPIC_REPLY;
    }

    /**
     * The parameter has exactly the field's name here, so the this. qualifier is what makes the
     * assignment reach the field; without it the parameter would be assigned to itself and the
     * field would stay unchanged.
     */
    public void setTOPIC_REPLY(C2CTOPICREPLYBean TOPIC_REPLY) {
        this.TOPIC_REPLY = TOPIC_REPLY;
    }

    public C2CTOPICPRAISEBean getTOPIC_PRAISE() {
        return TOPIC_PRAISE;
    }

    public void setTOPIC_PRAISE(C2CTOPICPRAISEBean TOPIC_PRAISE) {
        this.TOPIC_PRAISE = TOPIC_PRAISE;
    }

    public C2CTOPICREJECTBean getTOPIC_REJECT() {
        return TOPIC_REJECT;
    }

    public void setTOPIC_REJECT(C2CTOPICREJECTBean TOPIC_REJECT) {
        this.TOPIC_REJECT = TOPIC_REJECT;
    }

    public C2CLOTTERYRESULTBean getC2C_LOTTERY_RESULT() {
        return C2C_LOTTERY_RESULT;
    }

    public void setC2C_LOTTERY_RESULT(C2CLOTTERYRESULTBean C2C_LOTTERY_RESULT) {
        this.C2C_LOTTERY_RESULT = C2C_LOTTERY_RESULT;
    }

    public C2CNEWILLEGALMSGBean getC2C_NEW_ILLEGAL_MSG() {
        return C2C_NEW_ILLEGAL_MSG;
    }

    /**
     * The parameter differs from the field only by its lower-case first letter, so the unqualified
     * assignment reaches the field; renaming the parameter to match the field exactly would
     * silently make it a self-assignment unless this. is added.
     */
    public void setC2C_NEW_ILLEGAL_MSG(C2CNEWILLEGALMSGBean c2C_NEW_ILLEGAL_MSG) {
        C2C_NEW_ILLEGAL_MSG = c2C_NEW_ILLEGAL_MSG;
    }

    public C2CCOMMENTPRAISEBean getCOMMENT_PRAISE() {
        return COMMENT_PRAISE;
    }

    public void setCOMMENT_PRAISE(C2CCOMMENTPRAISEBean COMMENT_PRAISE) {
        this.COMMENT_PRAISE = COMMENT_PRAISE;
    }

    public C2CCOMMENTREPLYBean getCOMMENT_REPLY() {
        return COMMENT_REPLY;
    }

    public void setCOMMENT_REPLY(C2CCOMMENTREPLYBean COMMENT_REPLY) {
        this.COMMENT_REPLY = COMMENT_REPLY;
    }

    public C2CINSSUCCMSGBean getC2C_INS_SUCC_MSG() {
        return C2C_INS_SUCC_MSG;
    }

    public void setC2C_INS_SUCC_MSG(C2CINSSUCCMSGBean c2C_INS_SUCC_MSG) {
        C2C_INS_SUCC_MSG = c2C_INS_SUCC_MSG;
    }

    public C2CINSFAILMSGBean getC2C_INS_FAIL_MSG() {
        return C2C_INS_FAIL_MSG;
    }

    public void setC2C_INS_FAIL_MSG(C2CINSFAILMSGBean c2C_INS_FAIL_MSG) {
        C2C_INS_FAIL_MSG = c2C_INS_FAIL_MSG;
    }

    public C2CBUYCAREVALGROUPBean getC2C_BUY_CAR_EVAL_GROUP() {
        return C2C_BUY_CAR_EVAL_GROUP;
    }

    public void setC2C_BUY_CAR_EVAL_GROUP(C2CBUYCAREVALGROUPBean c2C_BUY_CAR_EVAL_GROUP) {
        C2C_BUY_CAR_EVAL_GROUP = c2C_BUY_CAR_EVAL_GROUP;
    }

    public C2COWNBUSINESSMSGBean getC2C_OWN_BUSINESS_MSG() {
        return C2C_OWN_BUSINESS_MSG;
    }

    public void setC2C_OWN_BUSINESS_MSG(C2COWNBUSINESSMSGBean c2C_OWN_BUSINESS_MSG) {
        C2C_OWN_BUSINESS_MSG = c2C_OWN_BUSINESS_MSG;
    }

    public C2CGROUPCASTMSGBean getC2C_GROUPCAST_MSG() {
        return C2C_GROUPCAST_MSG;
    }

    public void setC2C_GROUPCAST_MSG(C2CGROUPCASTMSGBean c2C_GROUPCAST_MSG) {
        C2C_GROUPCAST_MSG = c2C_GROUPCAST_MSG;
    }

    public C2CENSALESUCCMSGBean getC2C_EN_SALE_SUCC_MSG() {
        return C2C_EN_SALE_SUCC_MSG;
    }

    public void setC2C_EN_SALE_SUCC_MSG(C2CENSALESUCCMSGBean c2C_EN_SALE_SUCC_MSG) {
        C2C_EN_SALE_SUCC_MSG = c2C_EN_SALE_SUCC_MSG;
    }

    public USERCOUPONMSGBean getUSER_COUPON_MSG() {
        return USER_COUPON_MSG;
    }

    public void setUSER_COUPON_MSG(USERCOUPONMSGBean USER_COUPON_MSG) {
        this.USER_COUPON_MSG = USER_COUPON_MSG;
    }

    /**
     * The accessors appear in a different order from the field declarations, which has no effect
     * because each pair reads and writes only its own field.
     */
    public C2CBUYCAREVALUSER getC2C_BUY_CAR_EVAL_USER() {
        return C2C_BUY_CAR_EVAL_USER;
    }

    public void setC2C_BUY_CAR_EVAL_USER(C2CBUYCAREVALUSER c2C_BUY_CAR_EVAL_USER) {
        C2C_BUY_CAR_EVAL_USER = c2C_BUY_CAR_EVAL_USER;
    }

    public C2CVHHISFAILMSGBean getC2C_VH_HIS_FAIL_MSG() {
        return C2C_VH_HIS_FAIL_MSG;
    }

    public void setC2C_VH_HIS_FAIL_MSG(C2CVHHISFAILMSGBean c2C_VH_HIS_FAIL_MSG) {
        C2C_VH_HIS_FAIL_MSG = c2C_VH_HIS_FAIL_MSG;
    }

    public C2CVHHISSUCCMSGBean getC2C_VH_HIS_SUCC_MSG() {
        return C2C_VH_HIS_SUCC_MSG;
    }

    public void setC2C_VH_HIS_SUCC_MSG(C2CVHHISSUCCMSGBean c2C_VH_HIS_SUCC_MSG) {
        C2C_VH_HIS_SUCC_MSG = c2C_VH_HIS_SUCC_MSG;
    }

    public SYSTEMMSGBean getSYSTEM_MSG() {
        return SYSTEM_MSG;
    }

    public void setSYSTEM_MSG(SYSTEMMSGBean SYSTEM_MSG) {
        this.SYSTEM_MSG = SYSTEM_MSG;
    }

    public TOPICMSGBean getTOPIC_MSG() {
        return TOPIC_MSG;
    }

    public void setTOPIC_MSG(TOPICMSGBean TOPIC_MSG) {
        this.TOPIC_MSG = TOPIC_MSG;
    }

    public PRICEMSGBean getPRICE_MSG() {
        return PRICE_MSG;
    }

    public void setPRICE_MSG(PRICEMSGBean PRICE_MSG) {
        this.PRICE_MSG = PRICE_MSG;
    }

    public C2CMTAFAILMSGBean getC2C_MTA_FAIL_MSG() {
        return C2C_MTA_FAIL_MSG;
    }

    public void setC2C_MTA_FAIL_MSG(C2CMTAFAILMSGBean c2C_MTA_FAIL_MSG) {
        C2C_MTA_FAIL_MSG = c2C_MTA_FAIL_MSG;
    }

    public C2CMTASUCCMSGBean getC2C_MTA_SUCC_MSG() {
        return C2C_MTA_SUCC_MSG;
    }

    public void setC2C_MTA_SUCC_MSG(C2CMTASUCCMSGBean c2C_MTA_SUCC_MSG) {
        C2C_MTA_SUCC_MSG = c2C_MTA_SUCC_MSG;
    }

    public C2CFAVORCAREVALUSER getC2C_FAVOR_CAR_EVAL_USER() {
        return C2C_FAVOR_CAR_EVAL_USER;
    }

    public void setC2C_FAVOR_CAR_EVAL_USER(C2CFAVORCAREVALUSER c2C_FAVOR_CAR_EVAL_USER) {
        C2C_FAVOR_CAR_EVAL_USER = c2C_FAVOR_CAR_EVAL_USER;
    }

    /**
     * Every nested type is static, so instances can be created without an enclosing
     * NewMessageInfo, and none adds members, so changing the data a category carries means
     * changing BaseMessageInfo, which affects all categories at once, or adding members to that
     * category's subclass.
     */
    public static class SYSTEMMSGBean extends BaseMessageInfo {
    }

    public static class TOPICMSGBean extends BaseMessageInfo {
    }

    public static class C2CVHHISFAILMSGBean extends BaseMessageInfo {
    }

    public static class C2CVHHISSUCCMSGBean extends BaseMessageInfo {
    }

    public static class PRICEMSGBean extends BaseMessageInfo {
    }

    public static class C2CMTAFAILMSGBean extends BaseMessageInfo {
    }

    public static class C2CMTASUCCMSGBean extends BaseMessageInfo {
    }

    public static class C2CFAVORCAREVALUSER extends BaseMessageInfo {
    }

    public static class C2CBUYCAREVALUSER extends BaseMessageInfo {
    }

    public static class USERCOUPONMSGBean extends BaseMessageInfo {

    }

    public static class C2CENSALESUCCMSGBean extends BaseMessageInfo {

    }

    public static class C2CGROUPCASTMSGBean extends BaseMessageInfo {

    }

    public static class C2COWNBUSINESSMSGBean extends BaseMessageInfo {

    }

    public static class C2CBUYCAREVALGROUPBean extends BaseMessageInfo {

    }

    public static class C2CINSSUCCMSGBean extends BaseMessageInfo {

    }

    public static class C2CINSFAILMSGBean extends BaseMessageInfo {

    }

    public static class C2CCOMMENTREPLYBean extends BaseMessageInfo {

    }

    public static class C2CCOMMENTPRAISEBean extends BaseMessageInfo {

    }

    public static class C2CNEWILLEGALMSGBean extends BaseMessageInfo {

    }

    public static class C2CLOTTERYRESULTBean extends BaseMessageInfo {

    }

    public static class C2CTOPICREJECTBean extends BaseMessageInfo {

    }

    public static class C2CTOPICPRAISEBean extends BaseMessageInfo {

    }

    /**
     * This is the last category type; a new category needs a subclass like this one plus its own
     * field and accessor pair above.
     */
    public static class C2CTOPICREPLYBean extends BaseMessageInfo {

    }
}
