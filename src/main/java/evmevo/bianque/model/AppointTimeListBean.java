/*
 * Describes a list of appointment days, each with date strings, a week label and a nested list of
 * time slots. The outer class gets its list behaviour from ListBaseBean bound to AppointTimeBean,
 * and each day points to its own AppointmenTimeEntity list, so data is reached as outer list, then
 * day, then slot. Every class is a plain getter and setter holder with no checks or conversions.
 */
package evmevo.bianque.model;

import java.util.List;

public class AppointTimeListBean extends ListBaseBean<AppointTimeListBean.AppointTimeBean> {

    public static class AppointTimeBean {

        private String DateTime;
        private String AppointmentDate;
        private String Week;
        /**
         * Holds the list reference passed to the setter as given, so changes made to that list
         * through the caller's reference show here too; null until set.
         */
        private List<AppointmenTimeEntity> AppointmenTime;

        public String getDateTime() {
            return DateTime;
        }

        public void setDateTime(String DateTime) {
            this.DateTime = DateTime;
        }

        public String getAppointmentDate() {
            return AppointmentDate;
        }

        public void setAppointmentDate(String AppointmentDate) {
            this.AppointmentDate = AppointmentDate;
        }

        public String getWeek() {
            return Week;
        }

        public void setWeek(String Week) {
            this.Week = Week;
        }

        public List<AppointmenTimeEntity> getAppointmenTime() {
            return AppointmenTime;
        }

        public void setAppointmenTime(List<AppointmenTimeEntity> AppointmenTime) {
            this.AppointmenTime = AppointmenTime;
        }

        public static class AppointmenTimeEntity {

            private String BeginTime;
            private String EndTime;
            /**
             * Surplus, TimeType and Recst are raw ints with no range checks, and each reads 0
             * until set.
             */
            private int Surplus;
            private int TimeType;
            private int Recst;

            public String getBeginTime() {
                return BeginTime;
            }

            public void setBeginTime(String BeginTime) {
                this.BeginTime = BeginTime;
            }

            public String getEndTime() {
                return EndTime;
            }

            public void setEndTime(String EndTime) {
                this.EndTime = EndTime;
            }

            public int getRecst() {
                return Recst;
            }

            public void setRecst(int recst) {
                Recst = recst;
            }

            public int getSurplus() {
                return Surplus;
            }

            public void setSurplus(int Surplus) {
                this.Surplus = Surplus;
            }

            public int getTimeType() {
                return TimeType;
            }

            public void setTimeType(int TimeType) {
                this.TimeType = TimeType;
            }
        }
    }


}
