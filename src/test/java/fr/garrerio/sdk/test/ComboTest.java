/*
 * Checks ComboCalculatedData against a series of eleven fixed sensor readings. setUp builds the
 * readings as TestComboSensorData stubs, each returning constant cadence and speed counts and
 * times. test then feeds each consecutive pair, earlier reading first, into ComboCalculatedData
 * with a wheel circumference of 0.5. It asserts wheel frequency, speed, crank frequency and
 * cadence, each within its own tolerance. The pairs step through normal motion, unchanged
 * counters, counts without time change, time without count change, and readings whose value is
 * lower than the one before.
 */
package fr.garrerio.sdk.test;

import fr.garrerio.sdk.model.ComboCalculatedData;
import fr.garrerio.sdk.model.ComboSensorData;

import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;

public class ComboTest {

    /**
     * Readings in time order; each checked pair uses one reading as the earlier input and the next
     * as the later input.
     */
    ComboSensorData mCombo1;
    ComboSensorData mCombo2;
    ComboSensorData mCombo3;
    ComboSensorData mCombo4;
    ComboSensorData mCombo5;
    ComboSensorData mCombo6;
    ComboSensorData mCombo7;
    ComboSensorData mCombo8;
    ComboSensorData mCombo9;
    ComboSensorData mCombo10;
    ComboSensorData mCombo11;

    @Before
    public void setUp() throws Exception {

        // Arguments are cadence count, cadence time, speed count, speed time, matching the
        // TestComboSensorData constructor order.
        mCombo1 = new TestComboSensorData(
                13,  // Cadence count
                127, // Cadence time
                18,  // Speed Count
                358
        );
        mCombo2 = new TestComboSensorData(
                15,  // Cadence count
                251, // Cadence time
                21,  // Speed Count
                378
        );
        mCombo3 = new TestComboSensorData(
                18,  // Cadence count
                389, // Cadence time
                21,  // Speed Count
                378
        );
        mCombo4 = new TestComboSensorData(
                18,  // Cadence count
                389, // Cadence time
                25,  // Speed Count
                465
        );
        mCombo5 = new TestComboSensorData(
                23,  // Cadence count
                389, // Cadence time
                25,  // Speed Count
                465
        );
        mCombo6 = new TestComboSensorData(
                23,  // Cadence count
                435, // Cadence time
                25,  // Speed Count
                465
        );
        mCombo7 = new TestComboSensorData(
                23,  // Cadence count
                435, // Cadence time
                29,  // Speed Count
                465
        );
        mCombo8 = new TestComboSensorData(
                23,  // Cadence count
                435, // Cadence time
                29,  // Speed Count
                596
        );
        // Cadence time falls from 435 in mCombo8 to 16 here, the first reading lower than its
        // predecessor.
        mCombo9 = new TestComboSensorData(
                27,  // Cadence count
                16,  // Cadence time
                29,  // Speed Count
                596
        );
        // Speed time falls from 596 to 127 while speed count rises by 16.
        mCombo10 = new TestComboSensorData(
                27,  // Cadence count
                16,  // Cadence time
                45,  // Speed Count
                127
        );
        // Cadence count falls from 27 to 3 while cadence time rises by 1052.
        mCombo11 = new TestComboSensorData(
                3,  // Cadence count
                1068,  // Cadence time
                45,  // Speed Count
                127
        );
    }

    @Test
    public void test() {

        // Shared by every pair; in the checked pairs expected speed equals wheel frequency × 0.5 ×
        // 3.6, e.g. 153.6 × 1.8 = 276.48.
        double wheelCircumference = 0.5;

        /*
         * Time 1
         */

        ComboCalculatedData mComboCalculated1 = new ComboCalculatedData(
                mCombo1,
                mCombo2,
                wheelCircumference
        );

        // From mCombo1 to mCombo2 the speed count rises by 3 over a speed time of 20: 3 × 1024 /
        // 20 = 153.6.
        assertEquals(
                153.6,
                mComboCalculated1.getWheelFrequency(),
                1.0
        );

        assertEquals(
                276.48,
                mComboCalculated1.getSpeed(),
                0.1
        );

        // Cadence count rises by 2 over a cadence time of 124: 2 × 1024 / 124 ≈ 16.52.
        assertEquals(
                16.510,
                mComboCalculated1.getCrankFrequency(),
                0.1
        );

        // Cadence equals crank frequency × 60: 16.5 × 60 ≈ 990.
        assertEquals(
                990,
                mComboCalculated1.getCadence(),
                1.0
        );

        /*
         * Time 2
         */

        ComboCalculatedData mComboCalculated2 = new ComboCalculatedData(
                mCombo2,
                mCombo3,
                wheelCircumference
        );

        // Speed count stays at 21, so wheel frequency and speed are expected to be 0.
        assertEquals(
                0.0,
                mComboCalculated2.getWheelFrequency(),
                1.0
        );

        assertEquals(
                0.0,
                mComboCalculated2.getSpeed(),
                0.1
        );

        // 3 counts over 138 time units: 3 × 1024 / 138 ≈ 22.26, and × 60 gives 1335.6.
        assertEquals(
                22.26,
                mComboCalculated2.getCrankFrequency(),
                0.1
        );

        assertEquals(
                1335.6,
                mComboCalculated2.getCadence(),
                1.0
        );

        /*
         * Time 3
         */

        ComboCalculatedData mComboCalculated3 = new ComboCalculatedData(
                mCombo3,
                mCombo4,
                wheelCircumference
        );

        // 4 speed counts over 87 time units: 4 × 1024 / 87 ≈ 47.08, and speed ≈ 47.08 × 1.8 ≈
        // 84.7.
        assertEquals(
                47.0,
                mComboCalculated3.getWheelFrequency(),
                1.0
        );

        assertEquals(
                84.7,
                mComboCalculated3.getSpeed(),
                0.1
        );

        // Cadence count and time are both unchanged, so both crank values are expected to be 0.
        assertEquals(
                0.0,
                mComboCalculated3.getCrankFrequency(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated3.getCadence(),
                0.01
        );

        /*
         * Time 4
         */

        ComboCalculatedData mComboCalculated4 = new ComboCalculatedData(
                mCombo4,
                mCombo5,
                wheelCircumference
        );

        // No speed field changes between mCombo4 and mCombo5.
        assertEquals(
                0.0,
                mComboCalculated4.getWheelFrequency(),
                1.0
        );

        assertEquals(
                0.0,
                mComboCalculated4.getSpeed(),
                0.1
        );

        // Cadence count rises by 5 with no change in cadence time; a zero time delta is expected
        // to give 0 rather than an infinite or NaN value.
        assertEquals(
                0.0,
                mComboCalculated4.getCrankFrequency(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated4.getCadence(),
                0.01
        );

        /*
         * Time 5
         */

        ComboCalculatedData mComboCalculated5 = new ComboCalculatedData(
                mCombo5,
                mCombo6,
                wheelCircumference
        );

        assertEquals(
                0.0,
                mComboCalculated5.getWheelFrequency(),
                1.0
        );

        assertEquals(
                0.0,
                mComboCalculated5.getSpeed(),
                0.1
        );

        // Cadence time rises by 46 without a new count, so crank frequency stays 0.
        assertEquals(
                0.0,
                mComboCalculated5.getCrankFrequency(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated5.getCadence(),
                0.01
        );

        /*
         * Time 6
         */

        ComboCalculatedData mComboCalculated6 = new ComboCalculatedData(
                mCombo6,
                mCombo7,
                wheelCircumference
        );

        // Speed count rises by 4 with no speed time change; expected 0, as in the zero-time
        // cadence case.
        assertEquals(
                0.0,
                mComboCalculated6.getWheelFrequency(),
                1.0
        );

        assertEquals(
                0.0,
                mComboCalculated6.getSpeed(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated6.getCrankFrequency(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated6.getCadence(),
                0.01
        );

        /*
         * Time 7
         */

        ComboCalculatedData mComboCalculated7 = new ComboCalculatedData(
                mCombo7,
                mCombo8,
                wheelCircumference
        );

        // Speed time rises by 131 with no new count, giving 0.
        assertEquals(
                0.0,
                mComboCalculated7.getWheelFrequency(),
                1.0
        );

        assertEquals(
                0.0,
                mComboCalculated7.getSpeed(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated7.getCrankFrequency(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated7.getCadence(),
                0.01
        );

        /*
         * Time 8
         */

        ComboCalculatedData mComboCalculated8 = new ComboCalculatedData(
                mCombo8,
                mCombo9,
                wheelCircumference
        );

        assertEquals(
                0.0,
                mComboCalculated8.getWheelFrequency(),
                1.0
        );

        assertEquals(
                0.0,
                mComboCalculated8.getSpeed(),
                0.1
        );

        // Cadence time falls from 435 to 16 while count rises by 4; the expectation holds if
        // elapsed time is taken as 16 + 65536 − 435 = 65117, since 4 × 1024 / 65117 ≈ 0.0629 lies
        // within 0.002 of 0.0614.
        assertEquals(
                0.0614,
                mComboCalculated8.getCrankFrequency(),
                0.002
        );

        // 0.0629 × 60 ≈ 3.77, inside the 0.1 tolerance around 3.696.
        assertEquals(
                3.696,
                mComboCalculated8.getCadence(),
                0.1
        );

        /*
         * Time 9
         */

        ComboCalculatedData mComboCalculated9 = new ComboCalculatedData(
                mCombo9,
                mCombo10,
                wheelCircumference
        );

        // Same reading of the falling speed time: 127 + 65536 − 596 = 65067 and 16 × 1024 / 65067
        // ≈ 0.252, within 0.01 of 0.245; speed ≈ 0.252 × 1.8 ≈ 0.45.
        assertEquals(
                0.245,
                mComboCalculated9.getWheelFrequency(),
                0.01
        );

        assertEquals(
                0.44,
                mComboCalculated9.getSpeed(),
                0.1
        );

        // Cadence fields of mCombo9 and mCombo10 are identical, so crank values are 0.
        assertEquals(
                0.0,
                mComboCalculated9.getCrankFrequency(),
                0.1
        );

        assertEquals(
                0.0,
                mComboCalculated9.getCadence(),
                0.01
        );

        /*
         * Time 10
         */

        ComboCalculatedData mComboCalculated10 = new ComboCalculatedData(
                mCombo10,
                mCombo11,
                wheelCircumference
        );

        // Speed fields of mCombo10 and mCombo11 are identical, so wheel frequency is checked to
        // 0.00001.
        assertEquals(
                0.0,
                mComboCalculated10.getWheelFrequency(),
                0.00001
        );

        assertEquals(
                0.0,
                mComboCalculated10.getSpeed(),
                0.1
        );

        // Cadence count falls from 27 to 3; taken as 3 + 65536 − 27 = 65512 counts over 1052 time
        // units, 65512 × 1024 / 1052 ≈ 63768.
        assertEquals(
                63768.0,
                mComboCalculated10.getCrankFrequency(),
                100
        );

        // 63768 × 60 = 3826080, with a tolerance scaled to the large value.
        assertEquals(
                3826080.0,
                mComboCalculated10.getCadence(),
                10000
        );
    }

    /**
     * Stub reading whose getters return the constructor values unchanged, letting each test pair
     * set counters and times directly.
     */
    class TestComboSensorData extends ComboSensorData {

        int mCadenceCount = 0;
        int mSpeedCount = 0;
        int mCadenceTime = 0;
        int mSpeedTime = 0;

        /**
         * Parameter order differs from field order: the second argument is the cadence time and
         * the third the speed count.
         */
        public TestComboSensorData(
                int cadenceCount,
                int cadenceTime,
                int speedCount,
                int speedTime) {

            mCadenceCount = cadenceCount;
            mSpeedCount = speedCount;
            mCadenceTime = cadenceTime;
            mSpeedTime = speedTime;
        }

        @Override
        public String getAddress() {
            // Same fixed string for every instance; the test never reads addresses.
            return "00:00:00:00:00";
        }

        @Override
        public int getCadenceCount() {
            return mCadenceCount;
        }

        @Override
        public int getSpeedCount() {
            return mSpeedCount;
        }

        @Override
        public int getCadenceTime() {
            return mCadenceTime;
        }

        @Override
        public int getSpeedTime() {
            return mSpeedTime;
        }
    }
}
