/*
 * Mutable holder for two ticket Strings, a show_share int and a reference to OnePieceBean's nested
 * PreviewActivityResultNotifyBean type.
 */
package com.privetor.data.onePiece;

public class OnePieceTicketBean {

    /**
     * Shares its type with OnePieceBean, so changes to that nested class affect both; null until
     * set.
     */
    private OnePieceBean.PreviewActivityResultNotifyBean preview_activity_result_notify;
    /**
     * Both ticket fields are plain Strings, and no relation is kept between them.
     */
    private String all_ticket;
    private String ticket;
    private int show_share;

    public OnePieceBean.PreviewActivityResultNotifyBean getPreview_activity_result_notify() {
        return preview_activity_result_notify;
    }

    public void setPreview_activity_result_notify(OnePieceBean.PreviewActivityResultNotifyBean preview_activity_result_notify) {
        this.preview_activity_result_notify = preview_activity_result_notify;
    }

    public String getAll_ticket() {
        return all_ticket;
    }

    public void setAll_ticket(String all_ticket) {
        this.all_ticket = all_ticket;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getShow_share() {
        return show_share;
    }

    public void setShow_share(int show_share) {
        this.show_share = show_share;
    }


}
