[{"id":"1","name1":"Kalyan","from_time":"15:30:00","to_time":"17:30:00","open_pana":"123","open_digit":"6","close_digit":"1","close_pana":"290","force_close":"0","game_date":"2024-03-05"},
 {"id":"2","name1":"Milan Day","from_time":"14:00:00","to_time":"16:00:00","open_pana":"458","open_digit":"7","close_digit":"","close_pana":"","force_close":"0","game_date":"2024-03-05"},
 {"id":"3","name1":"Rajdhani Night","from_time":"21:30:00","to_time":"23:45:00","open_pana":"null","open_digit":"null","close_digit":"null","close_pana":"null","force_close":"0","game_date":"2024-03-05"}]
