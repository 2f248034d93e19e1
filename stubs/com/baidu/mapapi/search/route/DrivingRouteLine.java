// Stand-in for the Baidu map SDK's DrivingRouteLine: one planned driving route, here a single
// straight step from start to end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrivingRouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;
    private final int duration;
    private final List<DrivingStep> steps;

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
        this.steps = Collections.singletonList(new DrivingStep(starting, terminal, distance, duration));
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }

    /** Expected driving time in seconds. */
    public int getDuration() {
        return duration;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final RouteNode entrance;
        private final RouteNode exit;
        private final int distance;
        private final int duration;

        DrivingStep(RouteNode entrance, RouteNode exit, int distance, int duration) {
            this.entrance = entrance;
            this.exit = exit;
            this.distance = distance;
            this.duration = duration;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }

        /** The points of the step's line, entrance first. */
        public List<LatLng> getWayPoints() {
            // Only the two end points; the SDK gives the points along the road.
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(entrance.getLocation());
            points.add(exit.getLocation());
            return points;
        }

        public String getInstructions() {
            // Built here from the titles and distance, e.g. 起点, 1500 and 终点 give 从起点行驶1500米到达终点;
            // the SDK sends its own text.
            return "从" + entrance.getTitle() + "行驶" + distance + "米到达" + exit.getTitle();
        }
    }
}
