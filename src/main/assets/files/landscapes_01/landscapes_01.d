{"desc":"Green valleys and lakes","country":"Iceland"}
