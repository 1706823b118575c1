#2024-01-10;

CREATE TABLE dw_service_info (
  id int NOT NULL AUTO_INCREMENT,
  service_name varchar(100) NOT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
