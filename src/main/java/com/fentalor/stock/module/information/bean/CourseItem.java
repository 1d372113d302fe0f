/*
 * A course as listed in a category: its id, name, cover, learner count and price wording. Two
 * items are equal only when all five fields match, and the hash uses the same fields, so items can
 * be compared as values in sets, maps or list diffs.
 */
package com.fentalor.stock.module.information.bean;

import java.util.Objects;

/** A course: its cover, name, number of learners and whether it is paid. */
public class CourseItem {

    private String courseId;
    private String courseName;
    private String courseCover;
    private int learnPerson;
    private String coursePaidName;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseCover() {
        return courseCover;
    }

    public int getLearnPerson() {
        return learnPerson;
    }

    /** "Free" or the price, as the server words it. */
    public String getCoursePaidName() {
        return coursePaidName;
    }

    /**
     * Value equality: a refreshed item whose learner count changed from 10 to 11 is no longer
     * equal to the old one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, and it returns false for null.
        if (!(o instanceof CourseItem)) {
            return false;
        }
        CourseItem that = (CourseItem) o;
        return learnPerson == that.learnPerson && Objects.equals(courseId, that.courseId)
                && Objects.equals(courseName, that.courseName) && Objects.equals(courseCover, that.courseCover)
                && Objects.equals(coursePaidName, that.coursePaidName);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal items always get equal
        // hashes.
        return Objects.hash(courseId, courseName, courseCover, learnPerson, coursePaidName);
    }
}
