{"desc":"Snowy peaks","country":"Nepal"}
