/*
 * Immutable event carrying one int grade, where equals compares grades and hashCode returns the
 * grade unchanged.
 */
package app.ui.event;

public final class StockDealGradeChange {

    private final int grade;


    public StockDealGradeChange(int grade) {
        this.grade = grade;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StockDealGradeChange)) return false;

        // Two changes are equal exactly when their grades match, e.g. both 2.
        return grade == ((StockDealGradeChange) obj).grade;
    }

    @Override
    public int hashCode() {
        return grade;
    }

    /** Returns the value of the property [grade]. */
    
    public final int getGrade() {
        return grade;
    }

    @Override
    public String toString() {
        return "StockDealGradeChange(grade=" + grade + ')';
    }
}
