/*
 * Plain mutable data holders for one activity payload: OnePieceBean groups a has_activity int, an
 * ActivityInfoBean, a PreviewActivityResultNotifyBean and a list of PreviewActivityBean entries,
 * and each entry may list WinnerBean items. No method validates, copies or derives anything. Every
 * getter returns the stored reference and every setter replaces it, so a list handed out can be
 * changed by the caller. PreviewActivityResultNotifyBean and its ResultBean are also used by
 * OnePieceTicketBean, so a change to them reaches both holders.
 */
package com.privetor.data.onePiece;

import java.util.List;

public class OnePieceBean {

    /**
     * An int rather than a boolean; it stays 0 until set, and nothing here limits it to 0 or 1.
     */
    private int has_activity;
    private ActivityInfoBean activity_info;
    private PreviewActivityResultNotifyBean preview_activity_result_notify;
    /**
     * Null until set; the list is neither copied nor checked, so null, empty and duplicate entries
     * all pass through unchanged.
     */
    private List<PreviewActivityBean> preview_activity;



    public int getHas_activity() {
        return has_activity;
    }

    public void setHas_activity(int has_activity) {
        this.has_activity = has_activity;
    }

    public ActivityInfoBean getActivity_info() {
        return activity_info;
    }

    public void setActivity_info(ActivityInfoBean activity_info) {
        this.activity_info = activity_info;
    }

    public PreviewActivityResultNotifyBean getPreview_activity_result_notify() {
        return preview_activity_result_notify;
    }

    public void setPreview_activity_result_notify(PreviewActivityResultNotifyBean preview_activity_result_notify) {
        this.preview_activity_result_notify = preview_activity_result_notify;
    }

    public List<PreviewActivityBean> getPreview_activity() {
        return preview_activity;
    }

    public void setPreview_activity(List<PreviewActivityBean> preview_activity) {
        this.preview_activity = preview_activity;
    }
    /**
     * One entry of the preview_activity list, holding award text, a period, an award image and the
     * winners of that entry.
     */
    public static class PreviewActivityBean {
        private String award;
        private String period;
        private String award_image;
        /**
         * Null until set; setWinners stores the given list itself, so later edits by the caller
         * show up here.
         */
        private List<WinnerBean> winners;


        public List<WinnerBean> getWinners() {
            return winners;
        }

        public void setWinners(List<WinnerBean> winners) {
            this.winners = winners;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public String getAward() {
            return award;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public String getAward_image() {
            return award_image;
        }

        public void setAward_image(String award_image) {
            this.award_image = award_image;
        }

        public static class WinnerBean {

            private String user;
            private String head_img;
            /** The winning ticket number. */
            private String ticket;

            /**
             * This is the only constructor, so any creation with new must supply user and
             * head_img; ticket is not set here and stays null on this path.
             */
            public WinnerBean(String user, String head_img) {
                this.user = user;
                this.head_img = head_img;
            }

            public String getUser() {
                return user;
            }

            public void setUser(String user) {
                this.user = user;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getTicket() {
                return ticket;
            }

            public void setHead_img(String head_img) {
                this.head_img = head_img;
            }
        }
    }

    /**
     * Details of the activity itself; award_count, run_time and my_ticket are kept as Strings, and
     * nothing here parses them.
     */
    public static class ActivityInfoBean {

        private String id;
        private String period;
        private String award;
        private String award_image;
        private String award_count;
        private String run_time;
        private String my_ticket;
        /**
         * An int that is 0 until set; the field of the same name in OnePieceTicketBean is separate
         * and is not kept in step with this one.
         */
        private int show_share;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public String getAward() {
            return award;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public String getAward_image() {
            return award_image;
        }

        public void setAward_image(String award_image) {
            this.award_image = award_image;
        }

        public String getAward_count() {
            return award_count;
        }

        public void setAward_count(String award_count) {
            this.award_count = award_count;
        }

        public String getRun_time() {
            return run_time;
        }

        public void setRun_time(String run_time) {
            this.run_time = run_time;
        }

        public String getMy_ticket() {
            return my_ticket;
        }

        public void setMy_ticket(String my_ticket) {
            this.my_ticket = my_ticket;
        }

        public int getShow_share() {
            return show_share;
        }

        public void setShow_share(int show_share) {
            this.show_share = show_share;
        }
    }
        /**
         * Holds a show int and a ResultBean; OnePieceTicketBean declares a field of this nested
         * type too.
         */
        public static class PreviewActivityResultNotifyBean{

            public int getShow() {
                return show;
            }

            public void setShow(int show) {
                this.show = show;
            }

            public ResultBean getResult() {
                return result;
            }

            public void setResult(ResultBean result) {
                this.result = result;
            }

            /**
             * show is 0 and result is null until set, so getResult can return null.
             */
            private int show;
            private ResultBean result;

            /**
             * The result part, with a period String and a win int; both keep their defaults (null
             * and 0) until set.
             */
            public static class ResultBean {
                public String getPeriod() {
                    return period;
                }

                public void setPeriod(String period) {
                    this.period = period;
                }

                public int getWin() {
                    return win;
                }

                public void setWin(int win) {
                    this.win = win;
                }

                private String period;
                private int win;

            }


        }

}
