/*
 * Carries two or three related strings, main, attach and an optional other, and compares them by
 * value so instances can be matched in collections or used as keys. equals and hashCode both use
 * all three fields, so equal objects always get equal hashes, while toString shows only main.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Two values related.
 */
public class TwoInfo implements Serializable {

	private String main;
	private String attach;
	private String other;

	public TwoInfo() {
	}

    public TwoInfo(String main, String attach) {
        this(main, attach, null);
    }

    public TwoInfo(String main, String attach, String other) {
        this.main = main;
        this.attach = attach;
        this.other = other;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so a subclass instance never equals a
        // plain TwoInfo.
        if (o == null || getClass() != o.getClass()) return false;

        TwoInfo info = (TwoInfo) o;

        // main, attach and other may each be null, as the no-argument constructor leaves them,
        // and two nulls count as equal.
        if (main != null ? !main.equals(info.main) : info.main != null) return false;
        if (attach != null ? !attach.equals(info.attach) : info.attach != null) return false;
        return !(other != null ? !other.equals(info.other) : info.other != null);
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier hash with each null field contributing 0; for example, all three
        // fields null gives 0.
        int result = main != null ? main.hashCode() : 0;
        result = 31 * result + (attach != null ? attach.hashCode() : 0);
        result = 31 * result + (other != null ? other.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only main is shown, so two objects differing in attach or other give the same text, and
        // an unset main returns null.
        return main;
    }


}
