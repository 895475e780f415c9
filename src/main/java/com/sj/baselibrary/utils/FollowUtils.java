/*
 * Turns a coordinate, measured against the centre of a 1280 by 720 frame, or a distance into
 * correction values through separate PID loops for width, height, rotation and distance. Each loop
 * keeps its integral and last error in static fields between calls, so each output depends on
 * every earlier call, and all callers share that state. Most outputs lie in 0..127, with 64
 * meaning no correction; getFsPidRotate instead returns -100..100 around 0. cancelPid clears the
 * stored state, which keeps old integrals and last errors out of the first outputs of a new run.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;

public class FollowUtils {

    private static float rotatePidKp = 0.1F;
    private static final float ROTATE_PID_KI = 0.002F;
    private static final float ROTATE_PID_KD = 1.2F;

    private static final float HEIGHT_PID_KP = 0.17F;
    private static final float HEIGHT_PID_KI = 0.002F;
    private static final float HEIGHT_PID_KD = 1.2F;

    private static final float WIDTH_PID_KP = 0.08F;
    private static final float WIDTH_PID_KI = 0.002F;
    private static final float WIDTH_PID_KD = 1.2F;

    private static final float DISTANCE_PID_KP = 0.3F;
    private static final float DISTANCE_PID_KI = 0.001F;
    private static final float DISTANCE_PID_KD = 1.2F;

    /**
     * Centres 640 and 360 of a 1280 by 720 frame; rotation measures against the same horizontal
     * centre as width.
     */
    private static final int CENTER_WIDTH = 1280/2;
    private static final int CENTER_HEIGHT = 720/2;
    private static final int CENTER_ROTATE = 1280/2;

    /**
     * State carried between calls. The two rotation methods share rotatePidLastErr and rotatePidI,
     * so calling both in turn mixes their histories.
     */
    private static float rotatePidLastErr;
    private static float rotatePidI;
    private static float heightPidLastErr;
    private static float heightPidI;
    private static float widthPidLastErr;
    private static float widthPidI;
    private static float distancePidLastErr;
    private static float distancePidI;

    /**
     * The dead zone is 548..731, one pixel wider on the left. Outside it the error counts only the
     * distance past the zone edge, so 547 gives 2 and 732 gives -1. The output is 64 minus the PID
     * sum, so a position left of centre lowers it.
     */
    public static int getPidWidth(int curWidth){
        float PidWidthError =0;
        float PidWidthP;
        int outPidw;
        float widthOffset = CENTER_WIDTH - curWidth;
        // dead zone: no error and integral reset inside it
        if(curWidth >= CENTER_WIDTH - 92 && curWidth <= CENTER_WIDTH + 91){
            widthPidI =0;
        }else if(widthOffset >0){
            PidWidthError = widthOffset - 91;
        }else{
            PidWidthError = widthOffset + 91;
        }
        PidWidthP = WIDTH_PID_KP * PidWidthError;
        widthPidI += WIDTH_PID_KI* PidWidthError;
        if(widthPidI > 20)
            widthPidI = 20;
        else if(widthPidI < -20)
            widthPidI = -20;
        // Inside the dead zone the error is 0, but this term still uses the previous error:
        // dropping from an error of 10 gives D -12 and an output of 76 on that call.
        float PidWidthD = (PidWidthError - widthPidLastErr) * WIDTH_PID_KD;
        // From rest, curWidth 440 gives error 109, P 8.72, I 0.218 and D 130.8; 64 - 139 = -75 is
        // clamped to 0.
        outPidw = 64 - (int)(PidWidthP + widthPidI + PidWidthD);
        widthPidLastErr = PidWidthError;
        if(outPidw < 0)
            outPidw = 0;
        else if(outPidw > 127)
            outPidw = 127;

        return outPidw;
    }

    /**
     * Dead zone 288..432 with the same edge-relative error as width, but the output is 64 plus the
     * sum, the reverse sign of width. The integral is clamped to ±30.
     */
    public static int getPidHeight(int curHeight){
        float PidHeightError = 0;
        float PidHeightP;
        int outPidH;
        float heightOffset = CENTER_HEIGHT - curHeight;
        //死区设置，可以更好的悬停
        if(curHeight >= CENTER_HEIGHT - 72 && curHeight <= CENTER_HEIGHT + 72)
        {
            heightPidI = 0;
        }
        else if(heightOffset > 0)
        {
            PidHeightError = heightOffset - 72;
        }
        else
        {
            PidHeightError = heightOffset + 72;
        }
        PidHeightP = HEIGHT_PID_KP * PidHeightError;
        heightPidI += HEIGHT_PID_KI * PidHeightError;
        if(heightPidI > 30)
            heightPidI = 30;
        else if(heightPidI < -30)
            heightPidI = -30;
        float PidHeightD = HEIGHT_PID_KD * (PidHeightError - heightPidLastErr);
        // With a previous error of 88 and an integral of 0, curHeight 200 gives error 88, P 14.96,
        // I 0.176 and D 0, so (int)15.136 + 64 = 79.
        outPidH = (int)(PidHeightP + heightPidI + PidHeightD) + 64;
        heightPidLastErr = PidHeightError;
        if(outPidH < 0)
            outPidH = 0;
        else if(outPidH > 127)
            outPidH = 127;
        return outPidH;
    }

    /**
     * rotatePidKp is rewritten on every call here and in getFsPidRotate, so neither method's
     * gain outlasts its call. The dead zone is 569..711. With gain 0.05, curRotate 800 gives error
     * -89 and P -4.45, which truncates to -4 for an output of 68.
     */
    public static int getPidRotate(int curRotate){
        if(SJBaseApplication.DRONE_TYPE == 6){
            rotatePidKp = 0.28f;
        }else{
            rotatePidKp = 0.05f;
        }
        float PidRotateError = 0;
        float PidRotateP = 0;
        int outPidRotate;
        float rotateOffset = CENTER_ROTATE - curRotate;
        if( curRotate>=CENTER_ROTATE - 71 && curRotate<= CENTER_ROTATE + 71){
            rotatePidI = 0;
        }else if(rotateOffset>0){
            PidRotateError =rotateOffset - 71;
        }else{
            PidRotateError =rotateOffset + 71;
        }
        PidRotateP = rotatePidKp * PidRotateError;
        rotatePidI = rotatePidI + ROTATE_PID_KI * PidRotateError;
        if(rotatePidI > 35){
            rotatePidI = 35;
        }else if(rotatePidI <-35){
            rotatePidI = -35;
        }
        // only the proportional term drives the output
        outPidRotate = 64 - (int)PidRotateP;
        rotatePidLastErr = PidRotateError;
        if(outPidRotate < 0){
            outPidRotate = 0;
        }else if(outPidRotate>127){
            outPidRotate = 127;
        }
        return outPidRotate;
    }
    /**
     * Same dead zone as getPidRotate, but with gain 0.5, and the negated P term is returned
     * directly within -100..100. curRotate 900 gives error -189, P -94.5 and output 94, while 1000
     * gives 144, which is clamped to 100.
     */
    public static int getFsPidRotate(int curRotate){
        rotatePidKp =0.5f;
        float PidRotateError = 0;
        float PidRotateP = 0;
        int outPidRotate;
        float rotateOffset = CENTER_ROTATE - curRotate;
        if( curRotate>=CENTER_ROTATE - 71 && curRotate<= CENTER_ROTATE + 71){
            rotatePidI = 0;
        }else if(rotateOffset>0){
            PidRotateError =rotateOffset - 71;
        }else{
            PidRotateError =rotateOffset + 71;
        }
        PidRotateP = rotatePidKp * PidRotateError;
        rotatePidI = rotatePidI + ROTATE_PID_KI * PidRotateError;
        if(rotatePidI > 35){
            rotatePidI = 35;
        }else if(rotatePidI <-35){
            rotatePidI = -35;
        }
        outPidRotate = (int)(-PidRotateP);
        rotatePidLastErr = PidRotateError;
        if(outPidRotate < -100){
            outPidRotate = -100;
        }else if(outPidRotate>100){
            outPidRotate = 100;
        }
        return outPidRotate;
    }

    /**
     * Has no dead zone, so the integral keeps growing until the ±35 clamp. From rest, a desired
     * 100 and a current 80 give error 20, P 6, I 0.02 and D 24, for (int)30.02 + 64 = 94.
     */
    public static int getPidDistance(int desireDistance,int curDistance){
        float pidDistanceP;
        int outPidDistance;
        float PidDistanceError = desireDistance - curDistance;
        pidDistanceP = DISTANCE_PID_KP * PidDistanceError;
        distancePidI = distancePidI + DISTANCE_PID_KI * PidDistanceError;

        if(distancePidI > 35){
            distancePidI = 35;
        }else if(distancePidI < -35){
            distancePidI = -35;
        }

        float PidDistanceD = (PidDistanceError - distancePidLastErr) * DISTANCE_PID_KD;
        outPidDistance = (int)(pidDistanceP + distancePidI + PidDistanceD) + 64;
        distancePidLastErr = PidDistanceError;

        if(outPidDistance < 0){
            outPidDistance = 0;
        }else if(outPidDistance >127){
            outPidDistance = 127;
        }
        return outPidDistance;
    }
    /**
     * Zeroes every integral and last error but leaves rotatePidKp, which each rotation method sets
     * for itself on entry.
     */
    public static void cancelPid(){
        widthPidLastErr = 0;
        widthPidI =0;
        heightPidLastErr = 0;
        heightPidI =0;
        rotatePidLastErr = 0;
        rotatePidI =0;
        distancePidLastErr = 0;
        distancePidI = 0;
    }

}
